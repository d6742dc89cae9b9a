/*
 * Reads task progress rows from tasks_users and returns them as TaskProgress objects, per-user
 * display rows or per-task count summaries. Simple lookups build a SimpleSelectQuery on
 * TaskProgressDbMap.MAP and let the base loader unmarshal the results, and their overloads without
 * a connection pass null. Lookups by course need the tasks table, so they use either the private
 * LoadByCourseIdQuery or a criteria-based join. The display and summary methods read columns by
 * position or name and map them by hand.
 */
package blackboard.persist.task.impl;

import blackboard.base.BbEnum;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.task.TaskProgressDbLoader;
import blackboard.persist.task.TaskProgressSummary;
import blackboard.persist.task.UserTaskProgress;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of TaskProgressDbLoader.
 *
 */
public class TaskProgressDbLoaderImpl extends NewBaseDbLoader<TaskProgress> implements
    TaskProgressDbLoader
{

  public TaskProgressDbLoaderImpl()
  {
  }

  @Override
  public TaskProgress loadById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public TaskProgress loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Keys such as "id", "TaskId" and "UserId" are mapping names from TaskProgressDbMap, not
    // column names.
    SimpleSelectQuery query = new SimpleSelectQuery(TaskProgressDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  @Override
  public TaskProgress loadByTaskIdAndUserId(Id taskId, Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByTaskIdAndUserId(taskId, userId, null);
  }

  @Override
  public TaskProgress loadByTaskIdAndUserId(Id taskId, Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TaskProgressDbMap.MAP);
    // Both conditions are added, so the query looks for the single row for this task and user
    // pair.
    query.addWhere("TaskId", taskId);
    query.addWhere("UserId", userId);
    return super.loadObject(query, con);
  }

  @Override
  public List<TaskProgress> loadByUserIdAndStatus(Id userId, BbEnum status)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdAndStatus(userId, status, null);
  }

  @Override
  public List<TaskProgress> loadByUserIdAndStatus(Id userId, BbEnum status, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TaskProgressDbMap.MAP);
    query.addWhere("UserId", userId);
    // The status is matched through the Status enum mapping, which stores it as 'N', 'I' or 'C'.
    query.addWhere("Status", status);
    return super.loadList(query, con);
  }

  @Override
  public List<TaskProgress> loadByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  @Override
  public List<TaskProgress> loadByCourseId(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The course id is stored on tasks, not on tasks_users, so a query that joins both tables is
    // needed.
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
    return super.loadList(query, con);
  }

  @Override
  public List<TaskProgress> loadByUserIdAndCourseId(Id userId, Id courseId)
  {
    // The progress map is aliased "p", and the task map is joined under alias "t", linking the
    // task's id to the progress TaskId.
    SimpleJoinQuery q = new SimpleJoinQuery(TaskProgressDbMap.MAP, "p");
    q.addJoin(SimpleJoinQuery.JoinType.Inner, TaskDbMap.MAP,
        "t", "id", "TaskId", false);

    Criteria c = q.getCriteria();

    // The course is filtered on the task side and the user on the progress side of the join.
    c.add(c.createBuilder("t").equal("CourseId", courseId));
    c.add(c.createBuilder("p").equal("UserId", userId));
    q.setSingleObject(true);

    // Loads through DAOSupport on the progress map rather than the base loader. Unlike the other
    // loaders, this method takes no connection and declares no checked exceptions.
    DAOSupport<TaskProgress> daoSupport = new DAOSupport<TaskProgress>(TaskProgressDbMap.MAP);
    return daoSupport.loadList(q);
  }

  @Override
  public List<TaskProgress> loadByUserId(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TaskProgressDbMap.MAP);
    query.addWhere("UserId", userId);
    // Passes null directly, since this lookup has no connection overload.
    return super.loadList(query, null);
  }

  @Override
  public List<UserTaskProgress> loadUserProgressForTaskId(Id taskId)
  {
    // Lists only users with row_status 0 and builds no TaskProgress objects, just first name, last
    // name and status for each user.
    JdbcQueryHelper select =
            new JdbcQueryHelper(
                    "SELECT firstname, lastname, status FROM tasks_users tu JOIN users u ON u.pk1 = tu.users_pk1 "
                    + "WHERE u.row_status = 0 AND tasks_pk1=?");
    select.setId(1, taskId);

    try
    {
      select.executeQuery();
      List<UserTaskProgress> userTaskProgresses = new ArrayList<UserTaskProgress>();

      while (select.next())
      {
        UserTaskProgress progress = new UserTaskProgress();
        progress.setFirstName(select.getString(1));
        progress.setLastName(select.getString(2));

        // The Status mapping from TaskProgressDbMap turns a stored code such as 'I' back into the
        // TaskProgress.Status bound to it, so the codes are defined in one place.
        DbBbEnumMapping statusMap = (DbBbEnumMapping) TaskProgressDbMap.MAP.getMapping("Status");
        Object statusStr = statusMap.stringToEnum(select.getString(3));

        progress.setStatus((TaskProgress.Status) statusStr);

        userTaskProgresses.add(progress);
      }
      return userTaskProgresses;
    }
    finally
    {
      // Closing in finally releases the helper even if reading a row throws.
      select.close();
    }
  }

  @Override
  public List<TaskProgressSummary> loadSummaryByCourseId(Id courseId)
  {
    // The SQL is loaded by name from external query definitions. It must return the columns pk1,
    // not_started, completed and in_progress, because the row handler reads them by name.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance()
            .loadSelect("task/task/load_status_summary");
    query.setValue("course_id", courseId);
    query.setRowHandler (new RowHandler()
    {
      @Override
      public Object processRow(SelectQuery innerQuery, ResultSet rst) throws SQLException, PersistenceException
      {
        TaskProgressSummary progress = new TaskProgressSummary();

        // The integer pk1 of the tasks row is wrapped as a Task id.
        progress.setTaskId(Id.generateId(Task.DATA_TYPE, rst.getInt("pk1")));
        progress.setNumNotStarted(rst.getInt("not_started"));
        progress.setNumCompleted(rst.getInt("completed"));
        progress.setNumInProgress(rst.getInt("in_progress"));

        return progress;
      }
    });

    try
    {
      // The row handler above builds one TaskProgressSummary per row, and QueryLoader then returns
      // the results of the run query.
      query.run();

      QueryLoader<TaskProgressSummary> ql = new QueryLoader<TaskProgressSummary>();

      return ql.getResults(query);
    }
    catch (PersistenceException e)
    {
      // Wraps the checked exception, because this method declares none.
      throw new RuntimeException(e);
    }

  }

  /**
   * Runs a hand-written join. The select list comes from TaskProgressDbMap under alias "tu", and
   * the unmarshaller below is created with the same alias so it can read those columns back.
   */
  private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    // member variables
    Id _courseId = Id.UNSET_ID;

    public LoadByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          TaskProgressDbMap.MAP, "tu");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      // Only tasks_users columns are selected. The tasks table is used only to filter on the
      // course.
      sql.append("SELECT " + TaskProgressDbMap.MAP.getSelectColumnListSql("tu"));
      sql.append(" FROM " + TaskProgressDbMap.MAP.getTableName() + " tu, ");
      sql.append("      " + TaskDbMap.MAP.getTableName() + " t");
      sql.append(" WHERE t.crsmain_pk1 = ?");
      sql.append("       AND t.pk1 = tu.tasks_pk1");
      // Ordering by task and then by user keeps each task's progress rows together in the returned
      // list.
      sql.append(" ORDER BY tu.tasks_pk1, tu.users_pk1");

      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The single placeholder is the course id compared with t.crsmain_pk1.
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }
  }
}
