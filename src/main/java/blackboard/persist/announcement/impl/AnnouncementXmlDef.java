/*
 * Element names shared by the announcement XML loader and persister, so both sides read and write
 * the same tags. A rename here changes the tag on both sides together.
 */
package blackboard.persist.announcement.impl;

import blackboard.persist.impl.CommonXmlDef;

public abstract interface AnnouncementXmlDef
  extends CommonXmlDef
{
  public static final String STR_XML_ANNOUNCEMENT = "ANNOUNCEMENT";
  public static final String STR_XML_DESCRIPTION = "DESCRIPTION";
  public static final String STR_XML_ISHTML = "ISHTML";
  public static final String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";
  public static final String STR_XML_ISPERMANENT = "ISPERMANENT";
  public static final String STR_XML_ORDERNUM = "ORDERNUM";
  public static final String STR_XML_RESTRICTSTART = "RESTRICTSTART";
  public static final String STR_XML_RESTRICTEND = "RESTRICTEND";
  public static final String STR_XML_TEXT = "TEXT";
  public static final String STR_XML_TITLE = "TITLE";
  public static final String STR_XML_TITLECOLOR = "TITLECOLOR";
  public static final String STR_XML_USERID = "USERID";
}
