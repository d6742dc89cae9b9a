/*
 * Holds the XML element tag names for content items as string constants, alongside the shared set
 * inherited from CommonXmlDef. Interface fields are implicitly final, so each one is a
 * compile-time constant that calling code inlines, and a changed value only reaches callers that
 * are recompiled. Each value equals the constant's name without the STR_XML_ prefix, and the
 * constants are kept in alphabetical order.
 */
package blackboard.persist.content.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * If a class implements both this interface and ContentXmlDef_Bb5x, a name they both declare, such
 * as STR_XML_CONTENT, is ambiguous when used by its simple name and will not compile, so such code
 * has to name the interface.
 */
public interface ContentXmlDef extends CommonXmlDef
{
  public static String STR_XML_ALLOWGUESTS = "ALLOWGUESTS";

  public static String STR_XML_ALLOWOBSERVERS = "ALLOWOBSERVERS";

  public static String STR_XML_BODY = "BODY";

  public static String STR_XML_CONTENT = "CONTENT";

  public static String STR_XML_CONTENTHANDLER = "CONTENTHANDLER";

  public static String STR_XML_END = "END";

  public static String STR_XML_FILE = "FILE";

  public static String STR_XML_FILEACTION = "FILEACTION";

  public static String STR_XML_FILES = "FILES";

  public static String STR_XML_ISDESCRIBED = "ISDESCRIBED";

  public static String STR_XML_ISFOLDER = "ISFOLDER";

  public static String STR_XML_ISFROMCARTRIDGE = "ISFROMCARTRIDGE";

  public static String STR_XML_ISGROUPCONTENT = "ISGROUPCONTENT";

  public static String STR_XML_ISLESSON = "ISLESSON";

  public static String STR_XML_ISREVIEWABLE = "ISREVIEWABLE";

  public static String STR_XML_ISSEQUENTIAL = "ISSEQUENTIAL";

  public static String STR_XML_ISTRACKED = "ISTRACKED";

  public static String STR_XML_LAUNCHINNEWWINDOW = "LAUNCHINNEWWINDOW";

  public static String STR_XML_LINKNAME = "LINKNAME";

  public static String STR_XML_LINKREF = "LINKREF";

  public static String STR_XML_NAME = "NAME";

  public static String STR_XML_OFFLINENAME = "OFFLINENAME";

  public static String STR_XML_OFFLINEPATH = "OFFLINEPATH";

  public static String STR_XML_PARENTID = "PARENTID";

  public static String STR_XML_REGISTRY = "REGISTRY";

  public static String STR_XML_REGISTRYENTRY = "REGISTRYENTRY";

  public static String STR_XML_RENDERTYPE = "RENDERTYPE";

  public static String STR_XML_SIZE = "SIZE";

  public static String STR_XML_START = "START";

  public static String STR_XML_STORAGETYPE = "STORAGETYPE";

  public static String STR_XML_TEXT = "TEXT";

  public static String STR_XML_TITLE = "TITLE";

  public static String STR_XML_TITLECOLOR = "TITLECOLOR";

  public static String STR_XML_TYPE = "TYPE";

  public static String STR_XML_URL = "URL";

  public static String STR_XML_VERSION = "VERSION";

  public static String STR_XML_VIEWMODE = "VIEWMODE";

}
