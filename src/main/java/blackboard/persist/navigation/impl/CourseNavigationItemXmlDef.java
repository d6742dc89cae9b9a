/*
 * Names the element and attribute strings that the course navigation XML loader and persister
 * share, so both read and write the same shape.
 */
package blackboard.persist.navigation.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface CourseNavigationItemXmlDef extends CommonXmlDef
{
	public static final String STR_XML_NAVIGATIONSETTING = "NAVIGATIONSETTING";
	
	public static final String STR_XML_NAVIGATIONSETTINGS = "NAVIGATIONSETTINGS";
	
	public static final String STR_XML_ATTR_HANDLE = "handle";
	
	public static final String STR_XML_ATTR_ENABLED = "enabled";
}
