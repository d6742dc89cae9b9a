/*
 * Names the XML elements for a list of group memberships, one membership, and its group and
 * course-membership id fields; the XML loader matches these same strings.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public  interface GroupMembershipXmlDef
  extends CommonXmlDef
{
  public static final String STR_XML_GROUPMEMBERSHIPS = "GROUPMEMBERSHIPS";
  public static final String STR_XML_GROUPMEMBERSHIP = "GROUPMEMBERSHIP";
  public static final String STR_XML_GROUPID = "GROUPID";
  public static final String STR_XML_COURSEMEMBERSHIPID = "COURSEMEMBERSHIPID";
}
