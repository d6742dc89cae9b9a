package blackboard.persist.task.impl;

import blackboard.base.BbList;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.task.TaskDbLoader;
import blackboard.platform.security.persist.impl.CourseRoleDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * @see blackboard.persist.task.TaskDbLoader
 */

public class TaskDbLoaderImpl extends NewBaseDbLoader<Task> implements TaskDbLoader
{

  /**
   * Loads a Task object from the database.
   *
   * @param id - Id of the Task to load
   */
  public Task loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads a Task object from the database.
   *
   * @param id - Id of the Task to load
   * @param con - dynamically injected conneciton
   */
  public Task loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TaskDbMap.MAP);
    // This uses the logical mapping name "id", which resolves to column pk1 through TaskDbMap.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Loads a List of course tasks from the database.
   *
   * @param courseId - Id of course
   * @return List of tasks
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Task> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  /**
   * Loads a List of course tasks from the database.
   *
   * @param courseId - Id of course
   * @param con - dynamically injected conneciton
   * @return List of tasks
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Task> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TaskDbMap.MAP);
    query.addWhere("CourseId", courseId);
    // The type filter is needed because a row can carry a course id and still be another type.
    // This filter restricts the result to COURSE tasks.
    query.addWhere("Type", Task.Type.COURSE);
    return super.loadList(query, con);
  }
  
  /**
   * Load a list of tasks based on the given group Id
   * @param groupId
   * @return a List object
   * @throws PersistenceException
   */
  public List<Task> loadByGroupId(Id groupId) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TaskDbMap.MAP);
    query.addWhere("groupId", groupId);
    query.addWhere("Type", Task.Type.GROUP);
    // A null connection passes the choice of connection to the base loader.
    return super.loadList(query, null);
    
  }
  
  /**
   * loads a list of group tasks by user id 
   * @param userId
   * @param includeCompleted - whether completed tasks are included
   * @return List of group tasks
   * @throws PersistenceException
   */
  public List<Task> loadGroupTasksByUserId(Id userId, boolean includeCompleted) throws PersistenceException
  {
    SelectQuery query = new LoadGroupTasksByUserIdQuery(userId, includeCompleted);
    return super.loadList(query, null);
    
  }
  
  /**
   * loads a list of group tasks by course user id
   * @param courseUserId
   * @param includeCompleted - whether completed tasks are included
   * @return List of group tasks
   * @throws PersistenceException
   */
  public List<Task> loadGroupTasksByCourseUserId(Id courseUserId, boolean includeCompleted) throws PersistenceException
  {
    SelectQuery query = new LoadGroupTasksByCourseUserIdQuery(courseUserId, includeCompleted);
    return super.loadList(query, null);
    
  }
  
  /**
   * loads a list of group tasks for all groups of a course
   * @param courseId
   * @return List of group tasks
   * @throws PersistenceException
   */
  public List<Task> loadGroupTasksByCourseId(Id courseId) throws PersistenceException
  {
    SelectQuery query = new LoadGroupTasksByCourseIdQuery(courseId);
    return super.loadList(query, null);
    
  }
  
  /**
   * Loads a List of tasks of the given user from the database.
   *
   * @param userId - user id
   * @return List of tasks
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Task> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, null);
  }

  /**
   * Loads a List of tasks of the given user from the database.
   *
   * @param userId - user id
   * @param con - dynamically injected conneciton
   * @return List of tasks
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Task> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    LoadByUserIdQuery query = new LoadByUserIdQuery(userId);
    return super.loadList(query, con);
  }

  /**
   * Loads a <code>BbList</code> of active tasks for the given user.
   * @param userId
   * @return <code>BbList</code> of active <code>Task</code>s
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public BbList<Task> loadActiveByUserId(Id userId)
      throws KeyNotFoundException, PersistenceException {
    return loadActiveByUserId(userId, null);
    
  }

  /**
   * Loads a <code>BbList</code> of active tasks for the given user.
   * @param userId
   * @param con
   * @return <code>BbList</code> of active <code>Task</code>s
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public BbList<Task> loadActiveByUserId(Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    LoadActiveByUserIdCourseAvailabilityQuery query = new LoadActiveByUserIdCourseAvailabilityQuery(userId);
    return super.loadList(query, con);
    
  }

  /**
   * Loads Task objects from the database.
   *
   * @param courseId - Id of the Course
   * @param userId - Id of the User
   */
  public List<Task> loadActiveByCourseIdAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadActiveByCourseIdAndUserId(courseId, userId, null);
  }

  /**
   * Loads Task objects from the database.
   *
   * @param courseId - Id of the Course
   * @param userId - Id of the User
   * @param con - dynamically injected conneciton
   */
  public List<Task> loadActiveByCourseIdAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    LoadActiveByCourseIdAndUserIdQuery query = new LoadActiveByCourseIdAndUserIdQuery(courseId, userId);
    return super.loadList(query, con);
  }

  /**
   * This loads all tasks with a progress row for the user, whether completed or not. Tasks of
   * unavailable courses are excluded.
   */
  private static class LoadByUserIdQuery extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;

    public LoadByUserIdQuery(Id userId)
    {
      _userId = userId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP,"t");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + TaskDbMap.MAP.getSelectColumnListSql("t"));
      sql.append(" FROM " + TaskDbMap.MAP.getTableName() + " t");
      // The inner join to progress limits results to tasks that have a progress row for this user.
      sql.append(" INNER JOIN " + TaskProgressDbMap.MAP.getTableName() + " tp ON  t.pk1 = tp.tasks_pk1 ");
      // The outer join keeps tasks without a course, whose course columns come back null, while
      // dropping tasks of unavailable courses.
      sql.append(" LEFT OUTER JOIN " + CourseDbMap.MAP.getTableName() + " cm ON t.crsmain_pk1 = cm.pk1");
      sql.append(" WHERE ( tp.users_pk1 = ?");
      sql.append("         AND (cm.available_ind IS NULL OR cm.available_ind = 'Y') )");
      sql.append(" ORDER BY t.task_type, t.crsmain_pk1, t.duedate, t.priority, t.subject ");

      // The assertion runs before the statement is prepared, so an unset id fails without touching
      // the connection.
      _userId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _userId);
      return stmt;
    }
  }
  
  /**
   * Group Tasks query by userId. Group tasks are tasks linked to an available group
   * the user is a member of, with the tasks application enabled.
   */
  private static class LoadGroupTasksByUserIdQuery extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;
    boolean includeCompleted = true;

    public LoadGroupTasksByUserIdQuery(Id userId, boolean includeCompleted)
    {
      this.includeCompleted = includeCompleted;
      _userId = userId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP,"t");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getQueryString();
      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _userId);
      return stmt;
    }

    private static String query = null;
    private static String query_completed = null;
    
    private String getQueryString()
    {
      // The two cached statements differ only in the status filter, so each includeCompleted value
      // keeps its own static string. The cache is filled lazily without locking, so two threads
      // may both build the same text at once; because the result is identical, either write leaves
      // a usable value.
      if(query_completed != null && this.includeCompleted) return query_completed;
      if(query != null && !this.includeCompleted) return query;

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + TaskDbMap.MAP.getSelectColumnListSql("t"));
      sql.append(" FROM tasks t");
      sql.append(" JOIN groups g ON t.groups_pk1 = g.pk1 ");
      sql.append(" JOIN group_application ga ON ga.groups_pk1 = g.pk1 ");
      sql.append(" JOIN group_users gu ON gu.groups_pk1 = t.groups_pk1 ");
      sql.append(" JOIN course_users cu ON cu.pk1 = gu.course_users_pk1 ");
      // The user is matched through course_users, so only memberships of the user in the group's
      // course count. The group must be available and must have the tasks application enabled.
      sql.append(" WHERE cu.users_pk1 = ? and g.available_ind='Y' and ga.application='tasks'");
      if ( ! this.includeCompleted )
      {
        // The literal 'C' has to match the status binding for COMPLETED in TaskDbMap. Changing
        // that binding silently breaks this filter.
        sql.append(" AND t.status<>'C'");
      }
      sql.append(" ORDER BY t.groups_pk1, t.duedate, t.priority, t.subject ");
      
      if(this.includeCompleted)
      {
        query_completed = sql.toString();
        return query_completed;
      }
      query = sql.toString();
      return query;

    }
  }

  /**
   * Load tasks of all groups in a course.
   *
   */
  private static class LoadGroupTasksByCourseIdQuery extends UnmarshallSelectQuery
  {
      Id _courseId = Id.UNSET_ID;

        public LoadGroupTasksByCourseIdQuery(Id courseId)
        {
          _courseId = courseId;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
          DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP,"t");
          return um;
        }

        protected Statement prepareStatement(Connection con) throws SQLException
        {
          String sql = getQueryString();
          PreparedStatement stmt = con.prepareStatement(sql);
          Bb5Util.setId(stmt, 1, _courseId);
          return stmt;
        }

        private static String query = null;
        private String getQueryString()
        {
          // This is a single cached statement because the query has no variants. It returns every
          // group task in the course, with no availability, application or status filter and no
          // ORDER BY.
          if(query != null) return query;
          StringBuilder sql = new StringBuilder();
          sql.append("SELECT " + TaskDbMap.MAP.getSelectColumnListSql("t"));
          sql.append(" FROM tasks t");
          sql.append(" JOIN groups g ON t.groups_pk1 = g.pk1 ");
          sql.append(" WHERE g.crsmain_pk1 = ? ");

          query = sql.toString();
          return query;
        }
  }

  /**
   * loads group tasks by course user id
   *
   */
  private static class LoadGroupTasksByCourseUserIdQuery extends UnmarshallSelectQuery
  {
    Id _courseUserId = Id.UNSET_ID;
    boolean includeCompleted = true;

    public LoadGroupTasksByCourseUserIdQuery(Id courseUserId, boolean includeCompleted)
    {
      this.includeCompleted = includeCompleted;
      _courseUserId = courseUserId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP,"t");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getQueryString();
      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _courseUserId);
      return stmt;
    }

    private static String query = null;
    private static String query_completed = null;
    
    private String getQueryString()
    {
      // This follows the same per-flag static caching as the user id query. Here the parameter is
      // a course_users row, so no join to course_users is needed.
      if(query_completed != null && this.includeCompleted) return query_completed;
      if(query != null && !this.includeCompleted) return query;

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + TaskDbMap.MAP.getSelectColumnListSql("t"));
      sql.append(" FROM tasks t");
      sql.append(" JOIN groups g ON t.groups_pk1 = g.pk1 ");
      sql.append(" JOIN group_application ga ON ga.groups_pk1 = g.pk1 ");
      sql.append(" JOIN group_users gu ON gu.groups_pk1 = t.groups_pk1 ");
      sql.append(" WHERE gu.course_users_pk1 = ? and g.available_ind='Y' and ga.application='tasks'");
      if ( ! this.includeCompleted )
      {
        // There is no leading space, so the filter is glued directly onto the WHERE text. It
        // parses only because the text before it ends in a closing quote.
        sql.append("AND t.status<>'C'");
      }
      sql.append(" ORDER BY t.groups_pk1, t.duedate, t.priority, t.subject ");

      if(this.includeCompleted)
      {
        query_completed = sql.toString();
        return query_completed;
      }
      query = sql.toString();
      return query;

    }
  }
  
  /**
   * Loads the user's uncompleted tasks of courses the user is enrolled in (course available or
   * the user acts as instructor), together with the user's uncompleted tasks not tied to a course.
   */
  private static class LoadActiveByUserIdCourseAvailabilityQuery extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;

    /**
     * Constructor.
     * @param userId
     */
    public LoadActiveByUserIdCourseAvailabilityQuery(Id userId)
    {
      _userId = userId;

    }

    /**
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP,"t");
      return um;
    }

    /**
     * Course tasks and tasks without a course.
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      StringBuilder sql = new StringBuilder();
      // The task progress priority is selected under the alias tp__priority so the ORDER BY can
      // sort by the user's own priority. The union requires ordering by output column aliases
      // (t__...), not by table columns.
      sql.append("SELECT " + TaskDbMap.MAP.getSelectColumnListSql("t") + ", tp.priority tp__priority");
      sql.append(" FROM ");
      sql.append(TaskDbMap.MAP.getTableName() + " t,");
      sql.append(TaskProgressDbMap.MAP.getTableName() + " tp,");
      sql.append(CourseMembershipDbMap.MAP.getTableName() + " cu,");
      sql.append(CourseDbMap.MAP.getTableName() + " cm,");
      sql.append(CourseRoleDbMap.MAP.getTableName() + " cr ");
      sql.append(" WHERE ( tp.users_pk1 = ?");
      sql.append("       AND t.pk1 = tp.tasks_pk1 )");
      sql.append("       AND t.crsmain_pk1=cm.pk1");
      sql.append("       AND tp.users_pk1=cu.users_pk1");
      sql.append("       AND cm.pk1=cu.crsmain_pk1");
      sql.append("       AND cu.role = cr.course_role");
      // A task from an unavailable course is still shown when the user's role in that course acts
      // as instructor.
      sql.append("       AND ( cm.available_ind = 'Y' or cr.act_as_instructor_ind = 'Y' )");
      sql.append("       AND tp.status <> ?");
      // UNION ALL keeps duplicates, but the two halves cannot overlap: the first half requires a
      // course and the second requires crsmain_pk1 to be null.
      sql.append(" UNION ALL "); //tasks not tied to a course
      sql.append("SELECT " + TaskDbMap.MAP.getSelectColumnListSql("t") + ", tp.priority tp__priority");
      sql.append(" FROM ");
      sql.append(TaskDbMap.MAP.getTableName() + " t,");
      sql.append(TaskProgressDbMap.MAP.getTableName() + " tp");
      sql.append("     WHERE tp.users_pk1 = ?");
      sql.append("       AND t.crsmain_pk1 is null");
      sql.append("       AND t.pk1 = tp.tasks_pk1");
      sql.append("       AND tp.status <> ?");
      sql.append(" ORDER BY t__task_type, t__crsmain_pk1, t__duedate, tp__priority, t__subject");

      _userId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The parameter positions follow the placeholder order: 1 and 3 are the user id, and 2 and 4
      // are the completed status, in each half of the union.
      Bb5Util.setId(stmt, 1, _userId);
      Bb5Util.setId(stmt, 3, _userId);

      // The status is marshalled through the progress mapping, not written as a literal, so the
      // stored code for COMPLETED always comes from one place.
      TaskProgressDbMap.MAP.getMapping("Status").marshall(getContainer() ,stmt,2, TaskProgress.Status.COMPLETED);
      TaskProgressDbMap.MAP.getMapping("Status").marshall(getContainer() ,stmt,4, TaskProgress.Status.COMPLETED);
      
      return stmt;
    }
  }

  private static class LoadActiveByCourseIdAndUserIdQuery extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;
    Id _courseId = Id.UNSET_ID;

    public LoadActiveByCourseIdAndUserIdQuery(Id courseId, Id userId)
    {
      _userId = userId;
      _courseId = courseId;

    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(TaskDbMap.MAP,"t");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + TaskDbMap.MAP.getSelectColumnListSql("t") + ", tp.priority tp__priority");
      sql.append(" FROM ");
      sql.append(TaskDbMap.MAP.getTableName() + " t,");
      sql.append(TaskProgressDbMap.MAP.getTableName() + " tp,");
      sql.append(CourseMembershipDbMap.MAP.getTableName() + " cu,");
      sql.append(CourseDbMap.MAP.getTableName() + " cm,");
      sql.append(CourseRoleDbMap.MAP.getTableName() + " cr ");
      sql.append(" WHERE ( tp.users_pk1 = ?");
      sql.append("       AND t.pk1 = tp.tasks_pk1 )");
      sql.append("       AND t.crsmain_pk1=cm.pk1");
      sql.append("       AND tp.users_pk1=cu.users_pk1");
      sql.append("       AND cm.pk1=cu.crsmain_pk1");
      sql.append("       AND t.crsmain_pk1=?");
      sql.append("       AND cu.role = cr.course_role");
      sql.append("       AND ( cm.available_ind = 'Y' or cr.act_as_instructor_ind = 'Y' )");
      sql.append("       AND tp.status <> ?");
      sql.append(" UNION ALL "); //tasks not tied to a course
      sql.append("SELECT " + TaskDbMap.MAP.getSelectColumnListSql("t") + ", tp.priority tp__priority");
      sql.append(" FROM ");
      sql.append(TaskDbMap.MAP.getTableName() + " t,");
      sql.append(TaskProgressDbMap.MAP.getTableName() + " tp");
      sql.append("     WHERE tp.users_pk1 = ?");
      sql.append("       AND t.crsmain_pk1 is null");
      sql.append("       AND t.pk1 = tp.tasks_pk1");
      sql.append("       AND tp.status <> ?");
      sql.append(" ORDER BY t__task_type, t__crsmain_pk1, t__duedate, tp__priority, t__subject");

      // Only the user id is asserted to be set. The course id is bound as given.
      _userId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The placeholders are 1 for the user, 2 for the course, 3 for the status, 4 for the user
      // and 5 for the status. The course id restricts only the first half, so tasks not tied to a
      // course are always included.
      Bb5Util.setId(stmt, 1, _userId);
      Bb5Util.setId(stmt, 2, _courseId);
      Bb5Util.setId(stmt, 4, _userId);

      TaskProgressDbMap.MAP.getMapping("Status").marshall(getContainer() ,stmt,3, TaskProgress.Status.COMPLETED);
      TaskProgressDbMap.MAP.getMapping("Status").marshall(getContainer() ,stmt,5, TaskProgress.Status.COMPLETED);
      
      return stmt;
    }
  }
}
