/*
 * Holds a second set of XML element tag names for content as string constants, next to
 * ContentXmlDef, with extra tags for paths, restrictions, main data and file references. Interface
 * fields are implicitly final compile-time constants, so a changed value only reaches callers that
 * are recompiled. Each value is the constant's name without STR_XML_, and the list is
 * alphabetical.
 */
package blackboard.persist.content.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface ContentXmlDef_Bb5x extends CommonXmlDef
{
  public static String STR_XML_CONTENT = "CONTENT";

  public static String STR_XML_CONTENTHANDLER = "CONTENTHANDLER";

  public static String STR_XML_DESCRIPTION = "DESCRIPTION";

  public static String STR_XML_EXTERNALLINK = "EXTERNALLINK";

  public static String STR_XML_FILEACTION = "FILEACTION";

  public static String STR_XML_FILEREF = "FILEREF";

  public static String STR_XML_FILES = "FILES";

  public static String STR_XML_FILESIZE = "FILESIZE";

  /**
   * FROMCARTRIDGE and ISFROMCARTRIDGE are separate tags, so matching one does not match the other.
   */
  public static String STR_XML_FROMCARTRIDGE = "FROMCARTRIDGE";

  public static String STR_XML_ISDESCRIBED = "ISDESCRIBED";

  public static String STR_XML_ISFOLDER = "ISFOLDER";

  public static String STR_XML_ISFROMCARTRIDGE = "ISFROMCARTRIDGE";

  public static String STR_XML_ISHTML = "ISHTML";

  public static String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";

  public static String STR_XML_ISSEQUENTIAL = "ISSEQUENTIAL";

  public static String STR_XML_ISTRACKED = "ISTRACKED";

  public static String STR_XML_LAUNCHINNEWWINDOW = "LAUNCHINNEWWINDOW";

  public static String STR_XML_LESSONTYPE = "LESSONTYPE";

  public static String STR_XML_LINKNAME = "LINKNAME";

  public static String STR_XML_MAINDATA = "MAINDATA";

  public static String STR_XML_NAME = "NAME";

  public static String STR_XML_OFFLINE = "OFFLINE";

  public static String STR_XML_OFFLINENAME = "OFFLINENAME";

  public static String STR_XML_OFFLINEPATH = "OFFLINEPATH";

  public static String STR_XML_PACKAGEPARENT = "PACKAGEPARENT";

  public static String STR_XML_PATH = "PATH";

  public static String STR_XML_PATHOFFSETS = "PATHOFFSETS";

  public static String STR_XML_REFTEXT = "REFTEXT";

  public static String STR_XML_REGISTRY = "REGISTRY";

  public static String STR_XML_REGISTRYENTRY = "REGISTRYENTRY";

  public static String STR_XML_RELFILE = "RELFILE";

  /**
   * RESTRICTEND and RESTRICT_END, and likewise the two START spellings, are defined as different
   * strings, so code that accepts either spelling has to test both constants.
   */
  public static String STR_XML_RESTRICTEND = "RESTRICTEND";

  public static String STR_XML_RESTRICTSTART = "RESTRICTSTART";

  public static String STR_XML_RESTRICT_END = "RESTRICT_END";

  public static String STR_XML_RESTRICT_START = "RESTRICT_START";

  public static String STR_XML_TEXT = "TEXT";

  public static String STR_XML_TEXTCOLOR = "TEXTCOLOR";

  public static String STR_XML_TITLE = "TITLE";

  public static String STR_XML_URL = "URL";
}
