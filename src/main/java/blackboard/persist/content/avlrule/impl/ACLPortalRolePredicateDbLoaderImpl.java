/*
 * Reads the portal role predicates of one access-list criterion by building a select over
 * ACLPortalRolePredicateDbMap. It filters on the criterion id and passes the query to the
 * inherited loadList on the caller's connection.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLPortalRolePredicateDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class ACLPortalRolePredicateDbLoaderImpl extends NewBaseDbLoader<ACLPortalRolePredicate> implements ACLPortalRolePredicateDbLoader
{
  public List<ACLPortalRolePredicate> loadByCriteriaId(Id criteriaId, Connection con) throws PersistenceException
  {
    // Table and column names come from the shared MAP, so schema changes belong in
    // ACLPortalRolePredicateDbMap.
    SimpleSelectQuery query = new SimpleSelectQuery(ACLPortalRolePredicateDbMap.MAP);
    // "CriteriaId" must equal the property name that ACLPortalRolePredicateDbMap maps to
    // avl_crit_pk1, or the filter breaks.
    query.addWhere("CriteriaId", criteriaId);
    // Ordering on the mapped id property (pk1) keeps the result order repeatable between calls.
    query.addOrderBy("id");
    // Runs on the given connection; a criterion with no rows yields an empty list from this query.
    return super.loadList(query, con);
  }
}
