/*
 * Names the XML elements an available group tool is read from and written to: one entry, the list
 * wrapper around entries, and the group id and application children.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

@SuppressWarnings("PMD.ClassNamingConventions")
public interface AvailableGroupToolXmlDef extends CommonXmlDef 
{
  // @formatter:off
  String STR_XML_GROUPID              = "GROUPID";
  String STR_XML_APPLICATION          = "APPLICATION";
  String STR_XML_GROUPAPPLICATIONS    = "GROUPAPPLICATIONS";
  String STR_XML_GROUPAPPLICATION     = "GROUPAPPLICATION";
  // @formatter:on
}
