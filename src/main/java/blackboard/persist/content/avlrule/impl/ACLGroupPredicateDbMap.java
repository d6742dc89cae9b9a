/*
 * Builds, during class initialisation, the column mapping that ACLGroupPredicateDbLoaderImpl
 * queries through. Its three entries give the row key and the two references that join a criterion
 * to a group.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.data.course.Group;

/**
 * Maps avl_acl_group: one row per group that an access-list criterion (avl_crit) admits.
 */
public class ACLGroupPredicateDbMap
{
  /**
   * Shared by every user of the class; the static block below fills it before any outside code can
   * read it.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(ACLGroupPredicate.class, "avl_acl_group");

  /**
   * Java runs this block once, when the class is initialised, so all mappings are in place before
   * MAP is first used elsewhere.
   */
  static
  {
    // pk1 is the only mapping with the final flag set to true and the only one not marked INPUT,
    // so it is handled differently from the two reference columns.
    MAP.addMapping(new DbIdMapping("id", ACLGroupPredicate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The loader filters on the property name "CriteriaId", so renaming it here breaks
    // ACLGroupPredicateDbLoaderImpl.
    MAP.addMapping(new DbIdMapping("CriteriaId", AvailabilityCriteria.DATA_TYPE, "avl_crit_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // groups_pk1 is typed with Group.DATA_TYPE, so the loaded Id carries the group data type.
    MAP.addMapping(new DbIdMapping("GroupId", Group.DATA_TYPE, "groups_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
