/*
 * Declares how RoleEntitlement objects map to the system_roles_entitlement table: pk1 as the id
 * property, system_role as roleIdentifier, and entitlement_uid as entitlementUid. The loader and
 * the persister both build their queries from this one static MAP, filled once when the class
 * loads.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.security.RoleEntitlement;

/**
 * Mapping between a system role entitlement Java object and database.
 * 
 */
public class SystemRoleEntitlementDbMap {

  public static final DbObjectMap MAP = new ReflectionObjectMap(RoleEntitlement.class, "system_roles_entitlement");

  static {
    MAP.addMapping(new DbIdMapping("id", RoleEntitlement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
        DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("roleIdentifier", "system_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false, true));
    MAP.addMapping(new DbStringMapping("entitlementUid", "entitlement_uid", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
  }
}
