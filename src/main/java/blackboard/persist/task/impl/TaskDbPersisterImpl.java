/*
 * Writes and deletes rows of the tasks table and, for course and personal tasks, their tasks_users
 * progress rows. persist and deleteById go through the base persister with the mappings in
 * TaskDbMap.MAP, and their one-argument forms pass a null connection. The three owner-scoped
 * delete methods run raw SQL that removes a task only when its id, owner id and one-letter type
 * code all match. A mismatch affects no rows.
 */
package blackboard.persist.task.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.task.Task;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.task.TaskDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class TaskDbPersisterImpl extends NewBaseDbPersister<Task> implements
    TaskDbPersister
{

  public TaskDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The create, modify and delete permissions are assigned before super.init runs, and
    // deleteById checks _deletePermission, so init must run before any delete.
    _createPermission = new PersistPermission("Task", "create");
    _modifyPermission = new PersistPermission("Task", "modify");
    _deletePermission = new PersistPermission("Task", "delete");
    super.init(pm, appVersion);
  }

  @Override
  public void persist(Task target) throws ValidationException,
      PersistenceException
  {
    // Delegates with a null connection, which leaves connection handling to the two-argument form
    // and the base persister.
    persist(target, null);
  }

  @Override
  public void persist(Task target, Connection con) throws ValidationException,
      PersistenceException
  {
    // The base doPersist writes the task through the column mappings defined in TaskDbMap.MAP.
    super.doPersist(TaskDbMap.MAP, target, con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // The permission check comes before any query is built, so a failed check happens before
    // anything is deleted.
    SecurityUtil.checkPermission(_deletePermission);
    // Runs the delete procedure defined for TaskDbMap.MAP, with the task id bound to its "id"
    // parameter.
    DeleteProcedureQuery query = new DeleteProcedureQuery(TaskDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  @Override
  public void safeCourseTaskDelete(Id taskId, Id courseId)
  {
    // Progress rows are deleted first because the subquery finds the task through the tasks row.
    // If that row were deleted first, the subquery would match nothing and the task's tasks_users
    // rows would remain.
    JdbcQueryHelper deleteProgress = new JdbcQueryHelper(
        "DELETE FROM tasks_users WHERE tasks_pk1 in (select pk1 from tasks where pk1=? and crsmain_pk1=? and task_type='C')");
    deleteProgress.setId(1, taskId);
    deleteProgress.setId(2, courseId);
    deleteProgress.executeUpdate();

    // The same id, course and type 'C' conditions guard the task delete, so a task of another
    // course or of another type is left untouched.
    JdbcQueryHelper deleteTask = new JdbcQueryHelper(
        "DELETE FROM tasks WHERE pk1=? and crsmain_pk1=? and task_type='C'");
    deleteTask.setId(1, taskId);
    deleteTask.setId(2, courseId);
    deleteTask.executeUpdate();
  }

  @Override
  public void safeGroupTaskDelete(Id taskId, Id groupId)
  {
    // Only the tasks row is removed here, guarded by id, group and type 'G'. Group task status is
    // kept on the tasks row itself, as changeGroupTaskStatus shows.
    JdbcQueryHelper deleteTask = new JdbcQueryHelper(
        "DELETE FROM tasks WHERE pk1=? and groups_pk1=? and task_type='G'");
    deleteTask.setId(1, taskId);
    deleteTask.setId(2, groupId);
    deleteTask.executeUpdate();
  }

  @Override
  public void safeUserTaskDelete(Id taskId, Id userId)
  {
    // Uses the same two-step order as the course case, with the owner matched on users_pk1 and
    // type 'P'.
    JdbcQueryHelper deleteProgress = new JdbcQueryHelper(
        "DELETE FROM tasks_users WHERE tasks_pk1 in (select pk1 from tasks where pk1=? and users_pk1=? and task_type='P')");
    deleteProgress.setId(1, taskId);
    deleteProgress.setId(2, userId);
    deleteProgress.executeUpdate();

    JdbcQueryHelper deleteTask = new JdbcQueryHelper(
        "DELETE FROM tasks WHERE pk1=? and users_pk1=? and task_type='P'");
    deleteTask.setId(1, taskId);
    deleteTask.setId(2, userId);
    deleteTask.executeUpdate();
  }
}
