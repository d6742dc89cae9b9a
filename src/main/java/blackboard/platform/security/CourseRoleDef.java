/*
 * Attribute keys under which CourseRole stores and reads each of its fields in its attribute map.
 */
package blackboard.platform.security;

import blackboard.data.BbObjectDef;

public interface CourseRoleDef extends BbObjectDef
{
  public static final String IDENTIFIER = "Identifier";
  public static final String NAME = "Name";
  public static final String COURSE_NAME = "CourseName";
  public static final String ORG_NAME = "OrgName";
  public static final String DESCRIPTION = "Description";
  public static final String IS_REMOVABLE = "IsRemovable";
  public static final String IS_ACT_AS_INSTRUCTOR = "IsActAsInstructor";
  /**
   * Role availability is stored under the key CourseOrgFlag, whose text differs from the
   * constant's name.
   */
  public static final String ROLE_AVAILABILITY = "CourseOrgFlag";
}
