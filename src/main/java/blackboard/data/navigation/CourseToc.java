/*
 * Holds one entry of a course menu as a BbObject whose stored values live in the inherited
 * attribute map under fixed names. Getters read that map through safe getters, and setters write
 * to it by the same names. The label is kept raw and is localised only when read through getLabel.
 * The nested Target type lists the kinds of entry and defaults to CONTENT. Two plain fields,
 * content available and content empty, sit outside the attribute map and default to available and
 * not empty.
 */
package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;

public class CourseToc extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CourseToc.class);

  /**
   * Bundle name that getLabel passes to the localisation lookup, so a stored label that is a key
   * in this bundle comes back translated.
   */
  public static final String RESOURCE_BUNDLE = "course_toc";

  /**
   * Seeds every attribute so each safe getter has a typed entry from the start: unset ids, empty
   * strings rather than null, Target.DEFAULT, and all flags false.
   */
  public CourseToc()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
    _bbAttributes.setString("Label", "");
    _bbAttributes.setString("Url", "");
    _bbAttributes.setBbEnum("TargetType", Target.DEFAULT);
    // Position starts at -1, so getPosition returns -1 for an entry that has never been
    // positioned.
    _bbAttributes.setInteger("Position", -1);
    _bbAttributes.setBoolean("LaunchInNewWindow", false);
    _bbAttributes.setBoolean("IsEnabled", false);
    _bbAttributes.setBoolean("IsEntryPoint", false);
    _bbAttributes.setBoolean("AllowObservers", false);
    _bbAttributes.setBoolean("AllowGuests", false);
    _bbAttributes.setString("InternalHandle", "");
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id value)
  {
    _bbAttributes.setId("CourseId", value);
  }

  public Id getContentId()
  {
    return _bbAttributes.getSafeId("ContentId");
  }

  public void setContentId(Id value)
  {
    _bbAttributes.setId("ContentId", value);
  }

  /**
   * The label, localised from the course_toc bundle when it is a key there.
   */
  public String getLabel()
  {
    // Hands the raw label from getPersistentLabel to the bundle lookup, so the result may be a
    // translation; code that saves or compares the label should use getPersistentLabel instead.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  public void setLabel(String value)
  {
    // Stores the value as given, whether it is a bundle key or plain text; localisation happens
    // only on read.
    _bbAttributes.setString("Label", value);
  }

  public String getUrl()
  {
    return _bbAttributes.getSafeString("Url");
  }

  public void setUrl(String value)
  {
    _bbAttributes.setString("Url", value);
  }

  public Target getTargetType()
  {
    // Cast back from the attribute map; this holds Target.DEFAULT until setTargetType is called.
    return (Target)_bbAttributes.getBbEnum("TargetType");
  }

  public void setTargetType(Target value)
  {
    _bbAttributes.setBbEnum("TargetType", value);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  public void setPosition(int value)
  {
    _bbAttributes.setInteger("Position", value);
  }

  public boolean getLaunchInNewWindow()
  {
    return _bbAttributes.getSafeBoolean("LaunchInNewWindow");
  }

  public void setLaunchInNewWindow(boolean value)
  {
    _bbAttributes.setBoolean("LaunchInNewWindow", value);
  }

  public boolean getIsEnabled()
  {
    return _bbAttributes.getSafeBoolean("IsEnabled");
  }

  public void setIsEnabled(boolean value)
  {
    _bbAttributes.setBoolean("IsEnabled", value);
  }

  public boolean getIsEntryPoint()
  {
    return _bbAttributes.getSafeBoolean("IsEntryPoint");
  }

  public void setIsEntryPoint(boolean value)
  {
    _bbAttributes.setBoolean("IsEntryPoint", value);
  }

  public boolean getAllowObservers()
  {
    return _bbAttributes.getSafeBoolean("AllowObservers");
  }

  public void setAllowObservers(boolean value)
  {
    _bbAttributes.setBoolean("AllowObservers", value);
  }

  public boolean getAllowGuests()
  {
    return _bbAttributes.getSafeBoolean("AllowGuests");
  }

  public void setAllowGuests(boolean value)
  {
    _bbAttributes.setBoolean("AllowGuests", value);
  }

  public String getInternalHandle()
  {
    return _bbAttributes.getSafeString("InternalHandle");
  }

  public void setInternalHandle(String value)
  {
    _bbAttributes.setString("InternalHandle", value);
  }
  /**
   * Kinds of menu entry as named BbEnum constants rather than a Java enum, with a default chosen
   * through defineDefault.
   */
  public static final class Target extends BbEnum
  {
    private Target(String name)
    {
      super(name);
    }
    public static final Target APPLICATION = new Target("APPLICATION");
    public static final Target CONTENT = new Target("CONTENT");
    public static final Target CONTENT_ITEM = new Target("CONTENT_ITEM");
    public static final Target LINK = new Target("LINK");
    public static final Target STAFF_INFO = new Target("STAFF_INFO");
    public static final Target URL = new Target("URL");
    public static final Target DIVIDER = new Target("DIVIDER");
    public static final Target MODULE = new Target("MODULE");
    public static final Target SUBHEADER = new Target("SUBHEADER");
    /**
     * DEFAULT is defined from CONTENT through defineDefault, and the constructor uses it as the
     * initial target type.
     */
    public static final Target DEFAULT = (Target) defineDefault(CONTENT);

    /**
     * Looks up a constant by its field name, for example "URL", through BbEnum.fromFieldName.
     */
    public static Target fromFieldName(String name)
    {
      return (Target) BbEnum.fromFieldName(name, Target.class);
    }
  }

  /**
   * Plain field, not an attribute: it starts true and changes only through setContentAvailable.
   */
  private boolean _contentAvailable = true;
  /**
   * Starts false and changes only through setContentEmpty.
   */
  private boolean _contentEmpty = false;

  /**
   * The label as stored, not localised.
   */
  public String getPersistentLabel()
  {
    // Reads the Label attribute through getSafeString; getLabel builds its localised value on
    // this.
    return _bbAttributes.getSafeString("Label");
  }

  public boolean getContentAvailable()
  {
    return _contentAvailable;
  }

  public void setContentAvailable(boolean contentAvailable)
  {
    _contentAvailable = contentAvailable;
  }

  public boolean getContentEmpty()
  {
    return _contentEmpty;
  }

  public void setContentEmpty(boolean contentEmpty)
  {
    _contentEmpty = contentEmpty;
  }
}
