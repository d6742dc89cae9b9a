/*
 * Element names shared by the XML loader and persister. Both expect a CONTENTSTATUSES root holding
 * CONTENTSTATUS elements, each with CONTENTID, USERID and REVIEWDATE children.
 */
package blackboard.persist.content.impl;

public abstract interface ContentStatusXmlDef
{
  public static final String STR_XML_USERID = "USERID";
  public static final String STR_XML_CONTENTID = "CONTENTID";
  public static final String STR_XML_CONTENT_STATUS = "CONTENTSTATUS";
  public static final String STR_XML_CONTENT_STATUSES = "CONTENTSTATUSES";
  public static final String STR_XML_REVIEW_DATE = "REVIEWDATE";
}
