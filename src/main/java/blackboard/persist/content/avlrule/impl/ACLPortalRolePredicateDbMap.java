/*
 * Builds, during class initialisation, the column mapping that ACLPortalRolePredicateDbLoaderImpl
 * queries through. The three entries give the row key and the references that join a criterion to
 * an institution role.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.data.role.PortalRole;

/**
 * Maps avl_acl_portal_role: one row per portalrole that an access-list criterion (avl_crit) admits.
 */
public class ACLPortalRolePredicateDbMap
{
  /**
   * Shared static map; the block below fills it before any outside use of the class.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(ACLPortalRolePredicate.class, "avl_acl_portal_role");

  /**
   * Runs once, when the class is initialised, so all three mappings exist before MAP is first read
   * elsewhere.
   */
  static
  {
    // pk1 alone has the final flag true and is not marked INPUT, unlike the two reference columns
    // below.
    MAP.addMapping(new DbIdMapping("id", ACLPortalRolePredicate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The loader filters on "CriteriaId", so this property name must stay in step with
    // ACLPortalRolePredicateDbLoaderImpl.
    MAP.addMapping(new DbIdMapping("CriteriaId", AvailabilityCriteria.DATA_TYPE, "avl_crit_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The property is PortalRoleId, but the column is institution_roles_pk1, typed with
    // PortalRole.DATA_TYPE.
    MAP.addMapping(new DbIdMapping("PortalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
