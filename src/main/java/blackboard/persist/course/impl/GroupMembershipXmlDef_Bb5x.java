/*
 * Declares element names for a USERS list of USER entries and a GROUPID field.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public  interface GroupMembershipXmlDef_Bb5x
  extends CommonXmlDef
{
  public static final String STR_XML_USERS = "USERS";
  public static final String STR_XML_USER = "USER";
  public static final String STR_XML_GROUPID = "GROUPID";
}
