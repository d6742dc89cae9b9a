/*
 * Names the XML element and attribute strings that describe a discussion-board message, on top of
 * the shared names inherited from CommonXmlDef. MessageXmlLoaderImpl implements this interface and
 * compares the child element names of a MSG element against these constants to decide which field
 * each one fills.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface MessageXmlDef extends CommonXmlDef
{
  /**
   * These two are attribute names rather than element names. The loader reads "source" from an
   * IMAGE element to get the attachment file name.
   */
  public static final String STR_XML_ATTR_SOURCE = "source";
  public static final String STR_XML_ATTR_STYLE = "style";

  public static final String STR_XML_MSG = "MSG";
  public static final String STR_XML_USER = "USER";
  public static final String STR_XML_TITLE = "TITLE";
  public static final String STR_XML_MESSAGETEXT = "MESSAGETEXT";
  public static final String STR_XML_EMAIL = "EMAIL";
  public static final String STR_XML_TEXT = "TEXT";
  public static final String STR_XML_IMAGE = "IMAGE";
  public static final String STR_XML_LINKREFID = "LINKREFID";
  public static final String STR_XML_HITCOUNT = "HITCOUNT";
  public static final String STR_XML_FILELIST = "FILELIST";
  public static final String STR_XML_ISANONYMOUS = "ISANONYMOUS";
  public static final String STR_XML_ISTHREADLOCKED = "ISTHREADLOCKED";
  /**
   * The XML name matched is the string value, whose spelling differs from the constant's name.
   */
  public static final String STR_XML_ISLOCKEDEXPLICITLY = "ISLOCKEDEXPLICITY";
  /**
   * The loader treats READCOUNT and HITCOUNT alike: both fill the message's hit count.
   */
  public static final String STR_XML_READCOUNT = "READCOUNT";
  /**
   * FROMCARTRIDGE is read only when ISFROMCARTRIDGE is empty or missing.
   */
  public static final String STR_XML_FROMCARTRIDGE = "FROMCARTRIDGE";
  public static final String STR_XML_ISFROMCARTRIDGE = "ISFROMCARTRIDGE";
  public static final String STR_XML_ISHTML = "ISHTML";
  public static final String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";
  public static final String STR_XML_USERNAME = "USERNAME";
  public static final String STR_XML_USERID = "USERID";
  public static final String STR_XML_POSTEDNAME = "POSTEDNAME";
  public static final String STR_XML_POSTEDEMAIL = "POSTEDEMAIL";
  public static final String STR_XML_TAG = "TAG";
  public static final String STR_XML_TAGS = "TAGS";
  public static final String STR_XML_LIFECYCLE = "LIFECYCLE";
  public static final String STR_XML_FORUMID = "FORUMID";
  public static final String STR_XML_LASTEDITDATE = "LASTEDITDATE";
  public static final String STR_XML_LASTPOSTDATE = "LASTPOSTDATE";
}
