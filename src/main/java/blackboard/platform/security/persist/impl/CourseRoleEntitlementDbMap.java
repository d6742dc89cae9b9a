/*
 * Maps RoleEntitlement to course_roles_entitlement: id to pk1, the role identifier to course_role,
 * and the entitlement UID to entitlement_uid. The entitlement loader filters on roleIdentifier and
 * entitlementUid. LoadWithEntitlementQuery joins this table's course_role to
 * course_roles.course_role.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.security.RoleEntitlement;

/**
 * Database mapping for CourseRoleEntitlement
 */
public class CourseRoleEntitlementDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(RoleEntitlement.class, "course_roles_entitlement");

  static
  {
    MAP.addMapping(new DbIdMapping("id", RoleEntitlement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("roleIdentifier", "course_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("entitlementUid", "entitlement_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
