/*
 * Reads the group predicates of one access-list criterion by building a select over
 * ACLGroupPredicateDbMap. It filters on the criterion id and hands the query to the inherited
 * loadList on the caller's connection.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLGroupPredicateDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class ACLGroupPredicateDbLoaderImpl extends NewBaseDbLoader<ACLGroupPredicate> implements ACLGroupPredicateDbLoader
{
  public List<ACLGroupPredicate> loadByCriteriaId(Id criteriaId, Connection con) throws PersistenceException
  {
    // The query takes its table and columns from the shared MAP, so a column change is made in
    // ACLGroupPredicateDbMap, not here.
    SimpleSelectQuery query = new SimpleSelectQuery(ACLGroupPredicateDbMap.MAP);
    // "CriteriaId" must match the property name mapped to avl_crit_pk1 in ACLGroupPredicateDbMap;
    // a mismatch breaks the filter.
    query.addWhere("CriteriaId", criteriaId);
    // Sorting on the mapped id property (pk1) gives a repeatable list order for the same
    // criterion.
    query.addOrderBy("id");
    // Runs on the given connection; a criterion with no rows yields an empty list rather than an
    // error here.
    return super.loadList(query, con);
  }
}
