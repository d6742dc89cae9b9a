/*
 * Builds, during class initialisation, the column mapping that ACLUserPredicateDbLoaderImpl
 * queries through. The three entries give the row key and the two references that join a criterion
 * to a user.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.data.user.User;

/**
 * Maps avl_acl_user: one row per user that an access-list criterion (avl_crit) admits.
 */
public class ACLUserPredicateDbMap
{
  /**
   * Shared static map; it is filled by the block below before any outside reader sees it.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(ACLUserPredicate.class, "avl_acl_user");

  /**
   * Runs once, when the class is initialised, so every mapping is registered before MAP is first
   * used elsewhere.
   */
  static
  {
    // pk1 is the one mapping with the final flag true and without INPUT use, set apart from the
    // reference columns.
    MAP.addMapping(new DbIdMapping("id", ACLUserPredicate.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // ACLUserPredicateDbLoaderImpl filters on "CriteriaId", so the two must stay in step.
    MAP.addMapping(new DbIdMapping("CriteriaId", AvailabilityCriteria.DATA_TYPE, "avl_crit_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // users_pk1 is typed with User.DATA_TYPE, so the loaded UserId carries the user data type.
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
