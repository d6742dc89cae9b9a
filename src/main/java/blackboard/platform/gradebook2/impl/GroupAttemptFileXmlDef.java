/*
 * Element and attribute names for the group attempt file XML that GroupAttemptFileXmlLoaderImpl
 * reads; changing one changes the expected format.
 */
package blackboard.platform.gradebook2.impl;

public interface GroupAttemptFileXmlDef
{
  public static final String STR_XML_GROUPATTEMPTFILES = "GROUPATTEMPTFILES";
  public static final String STR_XML_GROUPATTEMPTFILE = "GROUPATTEMPTFILE";
  public static final String STR_XML_GROUPATTEMPTID = "GROUPATTEMPTID";
  public static final String STR_XML_FILETYPE = "FILETYPE";
  public static final String STR_XML_ATTR_VALUE = "value";
}
