/*
 * Saves and deletes course membership rule statuses through the base persister, using the status
 * object map for both. Each operation has a form that takes a connection and one that passes null
 * for it.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.impl.CourseMembershipRuleStatusDbObjectMap;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbPersister;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * Stores and deletes students' rule statuses (table ews_status) with plain SQL.
 */
public class CourseMembershipRuleStatusDbPersisterImpl extends NewBaseDbPersister<Identifiable>
    implements CourseMembershipRuleStatusDbPersister
{
  public CourseMembershipRuleStatusDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void persist(CourseMembershipRuleStatus ruleStatus) throws ValidationException, PersistenceException
  {
    persist(ruleStatus, null);
  }

  @Override
  public void persist(CourseMembershipRuleStatus ruleStatus, Connection connection)
      throws ValidationException, PersistenceException
  {
    // doPersist gets the object map, so the mapping between status fields and columns comes from
    // CourseMembershipRuleStatusDbObjectMap and not from this class.
    super.doPersist(CourseMembershipRuleStatusDbObjectMap.MAP, ruleStatus, connection);
  }

  @Override
  public void deleteById(Id ruleStatusId) throws KeyNotFoundException, PersistenceException
  {
    deleteById(ruleStatusId, null);
  }

  @Override
  public void deleteById(Id ruleStatusId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    // Deletes by the mapped id property, the same map and property name that the loader's loadById
    // selects on.
    super.runQuery(new DeleteByIdQuery(CourseMembershipRuleStatusDbObjectMap.MAP, "id", ruleStatusId), connection);
  }
}
