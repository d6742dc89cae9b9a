/*
 * Saves and deletes TaskProgress rows through the generic NewBaseDbPersister, with
 * TaskProgressDbMap.MAP supplying the table and column mapping. init must run before use, because
 * it sets the create, modify and delete permissions the class relies on; deleteById checks the
 * delete permission itself. Each one-argument method passes null for the connection to its
 * two-argument form, so the two forms share one code path.
 */
package blackboard.persist.task.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.task.TaskProgress;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.task.TaskProgressDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * Persister for TaskProgress rows (tasks_users), in the same form as TaskDbPersisterImpl: a plain
 * insert, and deleteById through the delete procedure after the delete permission check.
 */
public class TaskProgressDbPersisterImpl extends NewBaseDbPersister<TaskProgress> implements
    TaskProgressDbPersister
{

  public TaskProgressDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _createPermission = new PersistPermission("TaskProgress", "create");
    _modifyPermission = new PersistPermission("TaskProgress", "modify");
    _deletePermission = new PersistPermission("TaskProgress", "delete");
    // The permissions are assigned before super.init, so they are already set when the base
    // initialisation runs.
    super.init(pm, appVersion);
  }

  @Override
  public void persist(TaskProgress taskProgress) throws ValidationException, PersistenceException
  {
    persist(taskProgress, null);
  }

  @Override
  public void persist(TaskProgress taskProgress, Connection con) throws ValidationException,
      PersistenceException
  {
    // No permission is checked here, unlike deleteById; the row is written through the base class
    // using the table mapping.
    super.doPersist(TaskProgressDbMap.MAP, taskProgress, con);
  }

  @Override
  public void deleteById(Id taskProgressId) throws KeyNotFoundException, PersistenceException
  {
    deleteById(taskProgressId, null);
  }

  @Override
  public void deleteById(Id taskProgressId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // The check comes first, so a caller without delete permission fails before any query is built
    // or run.
    SecurityUtil.checkPermission(_deletePermission);
    // The delete procedure query is built from the same map as persist, so both work on the same
    // table.
    DeleteProcedureQuery query = new DeleteProcedureQuery(TaskProgressDbMap.MAP);
    query.addParameter("id", taskProgressId);
    super.runQuery(query, con);
  }
}
