/*
 * Declares the lookup that ACLPortalRolePredicateDbLoaderImpl carries out over
 * ACLPortalRolePredicateDbMap, keyed in the loader registry by TYPE.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loads the portalrole predicates of an access-list criterion.
 */
public interface ACLPortalRolePredicateDbLoader extends Loader
{
  public static final String TYPE = "ACLPortalRolePredicateDbLoader";

  /**
   * Runs on the caller's connection; the shown implementation returns the rows for criteriaId
   * ordered by their id.
   */
  List<ACLPortalRolePredicate> loadByCriteriaId(Id criteriaId, Connection con) throws PersistenceException;
}
