/*
 * Reads the user predicates of one access-list criterion by building a select over
 * ACLUserPredicateDbMap. It filters on the criterion id and passes the query to the inherited
 * loadList on the caller's connection.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLUserPredicateDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class ACLUserPredicateDbLoaderImpl extends NewBaseDbLoader<ACLUserPredicate> implements ACLUserPredicateDbLoader
{
  public List<ACLUserPredicate> loadByCriteriaId(Id criteriaId, Connection con) throws PersistenceException
  {
    // Table and column names come from the shared MAP, so column changes are made in
    // ACLUserPredicateDbMap.
    SimpleSelectQuery query = new SimpleSelectQuery(ACLUserPredicateDbMap.MAP);
    // "CriteriaId" must equal the property that ACLUserPredicateDbMap maps to avl_crit_pk1, or the
    // filter breaks.
    query.addWhere("CriteriaId", criteriaId);
    // Ordering on the mapped id property (pk1) makes repeated loads return rows in the same order.
    query.addOrderBy("id");
    // Runs on the caller's connection; no rows for the criterion gives an empty list from this
    // query.
    return super.loadList(query, con);
  }
}
