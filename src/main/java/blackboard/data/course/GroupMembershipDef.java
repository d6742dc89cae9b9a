/*
 * String constants that hold GroupMembership's bean property names, for code that refers to those
 * properties by name.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

public abstract interface GroupMembershipDef
  extends BbObjectDef
{
  public static final String COURSE_MEMBERSHIP_ID = "courseMembershipId";
  public static final String GROUP_ID = "groupId";
  public static final String GROUP_ROLE = "groupRoleIdentifier";
}
