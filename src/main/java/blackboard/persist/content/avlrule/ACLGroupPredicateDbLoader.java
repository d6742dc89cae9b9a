/*
 * Declares the lookup that ACLGroupPredicateDbLoaderImpl carries out over ACLGroupPredicateDbMap,
 * keyed in the loader registry by TYPE.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loads the group predicates of an access-list criterion.
 */
public interface ACLGroupPredicateDbLoader extends Loader
{
  public static final String TYPE = "ACLGroupPredicateDbLoader";

  /**
   * Runs on the caller's connection; the shown implementation returns the rows for criteriaId
   * ordered by their id.
   */
  List<ACLGroupPredicate> loadByCriteriaId(Id criteriaId, Connection con) throws PersistenceException;
}
