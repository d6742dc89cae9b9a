package blackboard.data;

import blackboard.base.BbEnum;

/**
 *  A link to a file object, with a link name and a link type.
 *
 */
public class BbFileLink
{
  /// Fields
  private String _linkName = null;
  private BbFile _file = null;
  private Type _type = null;

  /**
   * Class encapsulating the supported Link types.
   *
   */
  public static final class Type extends BbEnum
  {
    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static final Type DISPLAY_INLINE = new Type("DISPLAY_INLINE");
    public static final Type LINK_IN_SAME_WINDOW = new Type("LINK_IN_SAME_WINDOW");
    public static final Type LINK_IN_NEW_WINDOW = new Type("LINK_IN_NEW_WINDOW");

    /**
     * LINK_IN_SAME_WINDOW is the default, which the no-argument BbFileLink constructor uses.
     */
    public static final Type DEFAULT = (Type) defineDefault(LINK_IN_SAME_WINDOW);

    public static Type[] getValues()
    {
      return (Type[]) getValues(Type.class);
    }
    /**
     * Throws IllegalArgumentException when the string names none of the three link types.
     */
    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type)fromExternalString(externalString,Type.class);
    }
  };
  
  
  

  /**
   * No-parameter constructor. Set to empty values.
   */
  public BbFileLink()
  {
    // Non-null empties, so toString and the getters work on a fresh link; the file is a
    // placeholder with an empty path and UNKNOWN_SIZE.
    _linkName = "";
    _file = new BbFile();
    _type = Type.DEFAULT;
  }

  /**
   * Constructor that sets everything in one big ugly lump.
   *
   * @param file     file to create the link to.
   * @param sLinkName text to use on the link
   * @param type     type of link
   */
  public BbFileLink(BbFile file, String sLinkName, Type type)
  {
    // Arguments are stored as given; none are checked for null, so the empty defaults hold only
    // for the no-argument constructor.
    _linkName = sLinkName;
    _file = file;
    _type = type;
  }

  /**
   * Get link name.
   *
   * @return name used for Link graphic or text
   */
  public String getLinkName()
  {
    return _linkName;
  }

  /**
   * Set link name.
   *
   * @param linkName name used for Link graphic or text
   */
  public void setLinkName(String linkName)
  {
    _linkName = linkName;
  }

  /**
   * Gets BbFile object embedded in link.
   *
   * @return file object this links to.
   */
  public BbFile getFile()
  {
    return _file;
  }

  /**
   * Sets BbFile object that is embedded in link.
   * @param file
   */
  public void setFile(BbFile file)
  {
    _file = file;
  }

  /**
   * Returns type of link.
   *
   * @return type of link.
   */
  public Type getLinkType()
  {
    return _type;
  }

  /**
   * Sets link type. Currently one of: DISPLAY_INLINE, LINK_IN_SAME_WINDOW or LINK_IN_NEW_WINDOW.
   * @param type Type of link.
   */
  public void setLinkType(Type type)
  {
    _type = type;
  }

  /**
   * Returns String representation of this object.
   * @return this instance's string definition
   */
  @Override
  public String toString()
  {
    // Embeds BbFile.toString, so the output shows the file's path and size but not its filename.
    return "BbFileLink{" +
        "linkName=" + _linkName +
        ", linkType=" + _type +
        ", file=" + _file +
        '}';
  }
}
