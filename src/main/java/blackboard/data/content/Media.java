package blackboard.data.content;

import blackboard.persist.DataType;
import blackboard.util.StringUtil;

/**
 * Media content item, with its settings stored as extended data.
 *
 * <pre>
 * &lt;extend-data&gt;
 * &lt;extend-field name="<b>altText</b>" required="false" /&gt;
 * &lt;extend-field name="<b>longDescription</b>" required="false" /&gt;
 * &lt;extend-field name="<b>border</b>" required="false" /&gt;
 * &lt;extend-field name="<b>targetUrl</b>" required="false" /&gt;
 * &lt;extend-field name="<b>newWindow</b>" required="false" /&gt;
 * &lt;extend-field name="<b>width</b>" required="false" /&gt;
 * &lt;extend-field name="<b>height</b>" required="false" /&gt;
 * &lt;extend-field name="<b>autoStart</b>" required="false" /&gt;
 * &lt;extend-field name="<b>loop</b>" required="false" /&gt;
 * &lt;extend-field name="<b>quality</b>" required="false" /&gt;
 * &lt;extend-field name="<b>transcriptName</b>" required="false" /&gt;
 * &lt;/extend-data&gt;
 * </pre>
 */
public class Media extends Content
{
  /**
   * The semantic type for this object
   */
  public static final DataType DATA_TYPE = new DataType(Media.class);


  /**
   * AltText
   */
  private static final String ALT_TEXT = "altText";

  /**
   * LongDescription
   */
  private static final String LONG_DESCRIPTION = "longDescription";

  /**
   * Border
   */
  private static final String BORDER = "border";

  /**
   * TargetUrl
   */
  private static final String TARGET_URL = "targetUrl";

  /**
   * NewWindow
   */
  private static final String NEW_WINDOW = "newWindow";

  /**
   * Width
   */
  private static final String WIDTH = "width";

  /**
   * Height
   */
  private static final String HEIGHT = "height";

  /**
   * AutoStart
   */
  private static final String AUTO_START = "autoStart";

  /**
   * Loop
   */
  private static final String LOOP = "loop";

  /**
   * Quality
   */
  private static final String QUALITY = "quality";

  /**
   * TranscriptName
   */
  private static final String TRANSCRIPT_NAME = "transcriptName";

  /**
   * Get the alt text
   *
   * @return String the alt text
   */
  public String getAltText()
  {
    return getExtendedData().getValue(ALT_TEXT);
  }

  /**
   * Set the alt text
   *
   * @param altText the alt text
   */
  public void setAltText(String altText)
  {
    // A null value is stored as an empty string, so the field is present after any set.
    getExtendedData().setValue(ALT_TEXT, (altText != null ? altText : ""));
  }

  /**
   * Get long description
   *
   * @return String long description text
   */
  public String getLongDescription()
  {
    return getExtendedData().getValue(LONG_DESCRIPTION);
  }

  /**
   * Set long description
   *
   * @param longDescription Long description text
   */
  public void setLongDescription(String longDescription)
  {
    getExtendedData().setValue(LONG_DESCRIPTION, (longDescription != null ? longDescription : ""));
  }

  /**
   * Get border
   *
   * @return int border
   */
  public int getBorder()
  {
    String value = getExtendedData().getValue(BORDER);
    // A missing value gives 0; a non-numeric stored value throws NumberFormatException.
    return (value != null ? Integer.parseInt(value) : 0);
  }

  /**
   * Set border
   *
   * @param border border
   */
  public void setBorder(int border)
  {
    getExtendedData().setValue(BORDER, String.valueOf(border));
  }

  /**
   * Get the target URL
   *
   * @return String target URL
   */
  public String getTargetUrl()
  {
    return getExtendedData().getValue(TARGET_URL);
  }

  /**
   * Set the target URL
   *
   * @param targetUrl Target URL
   */
  public void setTargetUrl(String targetUrl)
  {
    getExtendedData().setValue(TARGET_URL, (targetUrl != null ? targetUrl : ""));
  }

  /**
   * Get the height
   *
   * @return Integer height the height
   */
  public Integer getHeight()
  {
    String value = getExtendedData().getValue(HEIGHT);
    // Empty or missing gives null, which matches the setter storing "" for a null height.
    return StringUtil.notEmpty(value) ? Integer.valueOf(value) : null;
  }

  /**
   * Set the height
   *
   * @param height the height
   */
  public void setHeight(Integer height)
  {
    // A null height is stored as "", which the getter reads back as null.
    getExtendedData().setValue(HEIGHT, (height != null ? String.valueOf(height) : ""));
  }

  /**
   * Get the width
   *
   * @return Integer width
   */
  public Integer getWidth()
  {
    String value = getExtendedData().getValue(WIDTH);
    // Empty or missing gives null, which matches the setter storing "" for a null width.
    return StringUtil.notEmpty(value) ? Integer.valueOf(value) : null;
  }

  /**
   * Set the width
   *
   * @param width the width
   */
  public void setWidth(Integer width)
  {
    getExtendedData().setValue(WIDTH, (width != null ? String.valueOf(width) : ""));
  }

  /**
   * Get whether target would open in a new window
   *
   * @return boolean newWindow
   */
  public boolean isNewWindow()
  {
    // A missing value gives false; only "true", compared without regard to case, gives true.
    return Boolean.valueOf(getExtendedData().getValue(NEW_WINDOW));
  }

  /**
   * Set whether target would open in a new window
   *
   * @param newWindow newWindow
   */
  public void setNewWindow(boolean newWindow)
  {
    getExtendedData().setValue(NEW_WINDOW, String.valueOf(newWindow));
  }

  /**
   * Get whether media should auto start playing
   *
   * @return boolean autoStart
   */
  public boolean isAutoStart()
  {
    return Boolean.valueOf(getExtendedData().getValue(AUTO_START));
  }

  /**
   * Set whether media should auto start playing
   *
   * @param autoStart autoStart
   */
  public void setAutoStart(boolean autoStart)
  {
    getExtendedData().setValue(AUTO_START, String.valueOf(autoStart));
  }

  /**
   * Get whether media loop through play indefinitely
   *
   * @return boolean loop
   */
  public boolean isLoop()
  {
    return Boolean.valueOf(getExtendedData().getValue(LOOP));
  }

  /**
   * Set whether media loop through play indefinitely
   *
   * @param loop loop
   */
  public void setLoop(boolean loop)
  {
    getExtendedData().setValue(LOOP, String.valueOf(loop));
  }

  /**
   * Get quality
   *
   * @return Quality quality
   */
  public Quality getQuality()
  {
    Quality result;
    String value = getExtendedData().getValue(QUALITY);
    try
    {
      // Stored text must match a constant name exactly, such as "High". Missing values and unknown
      // names both give Best.
      result = value != null ? Quality.valueOf(value) : Quality.Best;
    }
    catch (Exception e)
    {
      result = Quality.Best;
    }
    return result;
  }

  /**
   * Set quality
   *
   * @param quality quality
   */
  public void setQuality(Quality quality)
  {
    // A null quality is stored as "Best", which also matches what the getter returns when nothing
    // is stored.
    getExtendedData().setValue(QUALITY, (quality != null ? quality.name() : Quality.Best.name()));
  }

  /**
   * Get the transcript name
   *
   * @return String transcript name
   */
  public String getTranscriptName()
  {
    return getExtendedData().getValue(TRANSCRIPT_NAME);
  }

  /**
   * Set the transcript
   *
   * @param transcriptName the transcript name
   */
  public void setTranscriptName(String transcriptName)
  {
    getExtendedData().setValue(TRANSCRIPT_NAME, (transcriptName != null ? transcriptName : ""));
  }

  /**
   * Playback quality of the media.
   */
  public enum Quality
  {
    /**
     * Constant names are persisted through name() and read back with valueOf, so renaming a
     * constant breaks values already stored.
     */
    Low,
    Medium,
    High,
    Best
  }
}
