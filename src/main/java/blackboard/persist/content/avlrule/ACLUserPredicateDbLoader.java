/*
 * Declares the lookup that ACLUserPredicateDbLoaderImpl carries out over ACLUserPredicateDbMap,
 * keyed in the loader registry by TYPE.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loads the user predicates of an access-list criterion.
 */
public interface ACLUserPredicateDbLoader extends Loader
{
  public static final String TYPE = "ACLUserPredicateDbLoader";

  /**
   * Runs on the caller's connection; the shown implementation returns the rows for criteriaId
   * ordered by their id.
   */
  List<ACLUserPredicate> loadByCriteriaId(Id criteriaId, Connection con) throws PersistenceException;
}
