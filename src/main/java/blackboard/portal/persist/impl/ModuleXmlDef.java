/*
 * Holds the XML element names shared by the module XML loader and persister, which implement this
 * interface so they can use the constants unqualified. A written element can only be read back if
 * both sides use the same constant.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface ModuleXmlDef extends CommonXmlDef
{
  public static final String STR_XML_MODULE = "MODULE";

  public static final String STR_XML_DESCRIPTION = "DESCRIPTION";

  public static final String STR_XML_HASCHAT = "HASCHATROOM";

  public static final String STR_XML_HASDBOARD = "HASDISCUSSIONBOARD";

  public static final String STR_XML_HASXFER = "HASTRANSFERAREA";

  public static final String STR_XML_ISHTML = "ISHTML";

  public static final String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";

  public static final String STR_XML_TEXT = "TEXT";

  public static final String STR_XML_TITLE = "TITLE";

  public static final String STR_XML_TYPE = "TYPE";

}
