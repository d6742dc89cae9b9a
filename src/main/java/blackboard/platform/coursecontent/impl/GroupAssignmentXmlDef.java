/*
 * Tag names shared by the XML loader and persister for lists of group content assignments.
 */
package blackboard.platform.coursecontent.impl;

/**
 * The Xml definition interface class for GroupContent.
 */

public interface GroupAssignmentXmlDef
{
	public static final String STR_XML_GROUPCONTENT_LIST = "GROUPCONTENTLIST";
	public static final String STR_XML_GROUPCONTENT = "GROUPCONTENT";
	public static final String STR_XML_GROUPID = "GROUPID";
	public static final String STR_XML_CONTENTID = "CONTENTID";
	public static final String STR_XML_GROUPNAME = "GROUPNAME";
	public static final String STR_XML_ISASSIGNED = "ISASSIGNED";
}
