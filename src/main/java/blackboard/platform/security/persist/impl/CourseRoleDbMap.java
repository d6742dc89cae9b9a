/*
 * Maps CourseRole properties to columns of the course_roles table in a shared MAP that is filled
 * once, by a static block, when the class is first used. The loaders filter by these property
 * names rather than by columns, so addWhere("Identifier", x) becomes a condition on course_role.
 * The persister reads and writes rows through the same map.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.CourseRole;

/**
 * Database mapping for CourseRole
 */
public class CourseRoleDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(CourseRole.class, "course_roles");

  static
  {
    MAP.addMapping(new DbIdMapping("id", CourseRole.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The course_role column is also the join key that LoadWithEntitlementQuery matches against
    // course_roles_entitlement.course_role.
    MAP.addMapping(new DbStringMapping("Identifier", "course_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false,
        true));
    MAP.addMapping(new DbStringMapping("CourseName", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("OrgName", "org_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false,
        true));
    MAP.addMapping(new DbBooleanMapping("IsRemovable", "removable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The values are drawn from RoleAvailability; loadAllCourses passes Both and Course to an
    // in-filter on this property.
    MAP.addMapping(new DbJavaEnumMapping("CourseOrgFlag", "course_org_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, 
        CourseRole.RoleAvailability.values()));
    MAP.addMapping(new DbBooleanMapping("IsActAsInstructor", "act_as_instructor_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
