/*
 * Saves and deletes queued tasks through the NewBaseDbPersister helpers. init sets the create,
 * modify and delete permission fields before it delegates to the base init. persist hands the
 * shared QueueTaskDbMap.MAP and the task to doPersist, so the columns written are the same ones
 * the loader reads. deleteById checks the delete permission itself, then runs a
 * DeleteProcedureQuery keyed on the task's Id. Each overload without a Connection forwards to its
 * Connection overload with null.
 */
package blackboard.platform.queue.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * Data persister implementation for QueueTask domain objects.
 * 
 */
public class QueueTaskDbPersisterImpl extends NewBaseDbPersister<QueueTask> implements
    QueueTaskDbPersister
{
  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbPersister#init(blackboard.persist.BbPersistenceManager, blackboard.base.AppVersion)
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // All three permissions share the "QueueTask" name and differ only in the action.
    _createPermission = new PersistPermission("QueueTask", "create");
    _modifyPermission = new PersistPermission("QueueTask", "modify");
    _deletePermission = new PersistPermission("QueueTask", "delete");
    // Runs after the permission fields are assigned, so the base init sees them already set.
    super.init(pm, appVersion);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbPersister#persist(blackboard.platform.queue.data.QueueTask)
   */
  @Override
  public void persist(QueueTask target) throws ValidationException, PersistenceException
  {
    // Passes null as the connection, so both forms of persist go through doPersist.
    persist(target, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbPersister#persist(blackboard.platform.queue.data.QueueTask, java.sql.Connection)
   */
  @Override
  public void persist(QueueTask target, Connection con) throws ValidationException, PersistenceException
  {
    // Saving uses the same map the loader reads with, so a column's mapping changes for both at
    // once.
    super.doPersist(QueueTaskDbMap.MAP, target, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbPersister#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Passes null as the connection, so the permission check in the two-argument form still
    // applies.
    deleteById(id, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.queue.persist.QueueTaskDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The check comes before the query is built, so a caller lacking delete permission stops here
    // and no delete runs.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(QueueTaskDbMap.MAP);
    // "id" matches the primary-key mapping name in QueueTaskDbMap, which ties the parameter to the
    // pk1 column.
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
}
