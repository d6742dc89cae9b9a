/*
 * Creates, deletes and changes the status of course, group and personal tasks, and builds
 * id-to-name maps for group task listings. Creation stores the tasks row through TaskDbPersister
 * and then adds progress rows. A course task gets one row per enrolled user, a personal task gets
 * one row for its creator, and a group task gets none. Status lives in tasks_users for course and
 * personal tasks and on the tasks row for group tasks, which is why changeTaskStatus tries both.
 * The create and delete methods wrap checked persistence and validation exceptions in
 * RuntimeException.
 */
package blackboard.persist.task.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.task.CourseGroupTaskInfo;
import blackboard.persist.task.TaskDbPersister;
import blackboard.persist.task.TaskManager;
import blackboard.persist.task.TaskProgressDbPersister;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * implementation class for TaskManager interface
 */
public class TaskManagerImpl implements TaskManager {

  /**
   * Both dialects insert one row per course_users row of the course, with status 'N', the code
   * TaskProgressDbMap binds to NOT_STARTED. The Oracle form supplies pk1 from
   * tasks_users_seq.nextval, while the SQL Server form leaves pk1 out of the column list.
   * Parameter 1 is the task id and parameter 2 is the course id.
   */
  private static final String ORACLE_TASK_PROGRESS_CREATE =
          "INSERT INTO tasks_users (pk1, users_pk1, tasks_pk1, status) (SELECT tasks_users_seq.nextval, users_pk1, ?, 'N' FROM course_users WHERE crsmain_pk1 = ?)";
  private static final String MSSQL_TASK_PROGRESS_CREATE =
          "INSERT INTO tasks_users (users_pk1, tasks_pk1, status) (SELECT users_pk1, ?, 'N' FROM course_users WHERE crsmain_pk1 = ?)";

  @Override
  public void createCourseTask(Task newTask) {

    // The type is checked before anything is written, so a task of the wrong type leaves the
    // database unchanged.
    if (newTask.getType() != Task.Type.COURSE) {
      throw new IllegalArgumentException("Task is not a course task");
    }

    try {
      // Add task to the database
      TaskDbPersister.Default.getInstance().persist(newTask);

      // Register an embedded resource link for the task description
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
              .registerEmbeddedResourceLink(newTask.getCourseId(), newTask.getId(), newTask.getDescription());

      // The helper is given both dialect strings, SQL Server first and Oracle second, and
      // JdbcQueryHelper picks which one runs.
      JdbcQueryHelper createUserTasks =
              new JdbcQueryHelper(MSSQL_TASK_PROGRESS_CREATE,
                      ORACLE_TASK_PROGRESS_CREATE, false);

      // Parameters are bound in the order the SQL uses them: the task id goes into the selected
      // column, and the course id goes into the WHERE clause.
      createUserTasks.setId(1, newTask.getId());
      createUserTasks.setId(2, newTask.getCourseId());

      // Create a not-started progress row for every user in the course
      createUserTasks.executeUpdate();
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    } catch (ValidationException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void deleteCourseTask(Id courseId, Id taskId) {
    try {
      // The argument order is reversed here: this method takes the course id first, but the
      // persister takes the task id first.
      TaskDbPersister.Default.getInstance().safeCourseTaskDelete(taskId, courseId);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void deleteGroupTask(Id groupId, Id taskId) {
    try {
      // As with course tasks, the group id and task id swap places when passed to the persister.
      TaskDbPersister.Default.getInstance().safeGroupTaskDelete(taskId, groupId);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void deleteUserTask(Id userId, Id taskId) {
    try {
      // The user id and task id swap places when passed to the persister, matching its task-first
      // signature.
      TaskDbPersister.Default.getInstance().safeUserTaskDelete(taskId, userId);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * Updates the user's own progress row for the task first; if no such row
   * exists, updates the status of a group task whose group the user belongs to.
   */
  @Override
  public boolean changeTaskStatus(Id taskId, Id userId, TaskProgress.Status status) {
    JdbcQueryHelper updateStatus =
            new JdbcQueryHelper(
                    "update tasks_users set status = ? where users_pk1 = ? and tasks_pk1 = ?");
    // The stored status code is the first character of status.getName(). TaskProgressDbMap binds
    // the codes 'N', 'I' and 'C', so the status names must begin with those letters for the two to
    // agree.
    updateStatus.setString(1, status.getName().substring(0, 1)); // used to get abbreviation
    updateStatus.setId(2, userId);
    updateStatus.setId(3, taskId);
    // The row count of this update decides the path. Any match in tasks_users means the method
    // returns without reaching the group-task update.
    int rowsUpdated = updateStatus.executeUpdate();

    // if rows were updated, then we are done, it was a personal task
    // or individual non-group task.
    if (rowsUpdated > 0) {
      return true;
    }

    // some other user might be the creator of the group task
    // we are getting a user_id, and need its corresponding
    // membership on the group task.
    updateStatus =
            new JdbcQueryHelper("update tasks set status = ?, last_updater_pk1 = ? where task_type='G' and pk1 = ? "
                    + "and exists ( select 1 from group_users gu "
                    + "                      join course_users cu on cu.pk1 = gu.course_users_pk1 "
                    + "                      join tasks t on t.groups_pk1 = gu.groups_pk1 "
                    + "                      where t.pk1 = ? and cu.users_pk1 = ? )");
    // Parameters 3 and 4 both carry the task id. Parameter 3 picks the row to update, and
    // parameter 4 ties the EXISTS subquery to that same task, so the update happens only when the
    // user reaches the task's group through group_users and course_users. Parameter 2 records the
    // user as last_updater_pk1.
    updateStatus.setString(1, status.getName().substring(0, 1)); // used to get abbreviation
    updateStatus.setId(2, userId);
    updateStatus.setId(3, taskId);
    updateStatus.setId(4, taskId);
    updateStatus.setId(5, userId);

    // False means the user had no progress row for the task and either is not in the task's group
    // or the task is not of type 'G'.
    return updateStatus.executeUpdate() > 0;
  }

  @Override
  public boolean changeGroupTaskStatus(Id taskId, Id groupId, Id userId, TaskProgress.Status status) {
    // for the group id, that we assume is passed in as a parameter, change it
    JdbcQueryHelper updateStatus =
            new JdbcQueryHelper(
                    "update tasks set status = ?, last_updater_pk1 = ? where task_type='G' and pk1 = ? and groups_pk1 = ?");
    // Unlike changeTaskStatus, no membership check is made. The task only has to match id,
    // groups_pk1 and type 'G', and userId is used only as last_updater_pk1.
    updateStatus.setString(1, status.getName().substring(0, 1)); // used to get abbreviation
    updateStatus.setId(2, userId);
    updateStatus.setId(3, taskId);
    updateStatus.setId(4, groupId);

    return updateStatus.executeUpdate() > 0;
  }

  @Override
  public void createPersonalTask(Task task) {

    // The type is checked before the task is persisted, so a wrong type writes nothing.
    if (task.getType() != Task.Type.PERSONAL) {
      throw new IllegalArgumentException("Task is not a personal task");
    }

    try {
      // Add task to the database
      TaskDbPersister.Default.getInstance().persist(task);

      // A single progress row for the creator is stored with status NOT_STARTED, using the task id
      // read after persist and going through TaskProgressDbPersister rather than raw SQL.
      TaskProgress taskProgress = new TaskProgress();
      taskProgress.setStatus(TaskProgress.Status.NOT_STARTED);
      taskProgress.setTaskId(task.getId());
      taskProgress.setUserId(task.getCreatorUserId());

      TaskProgressDbPersister.Default.getInstance().persist(taskProgress);

    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    } catch (ValidationException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void createGroupTask(Task task) {
    // No progress rows are created for group tasks, because their status is kept on the tasks row
    // that changeTaskStatus and changeGroupTaskStatus update.
    if (task.getType() != Task.Type.GROUP) {
      throw new IllegalArgumentException("Task is not a group task");
    }

    try {
      // Add task to the database
      TaskDbPersister.Default.getInstance().persist(task);

    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    } catch (ValidationException e) {
      throw new RuntimeException(e);
    }
  }


  @Override
  public Map<Id, String> getUpdaterNamesByUserId(Id groupId) {
    // The inner join on last_updater_pk1 drops tasks that have no updater or whose updater has no
    // users row, so such tasks add nothing to the map.
    final String query =
            "SELECT t.last_updater_pk1,firstname, lastname FROM Tasks t JOIN users u ON t.last_updater_pk1 = u.pk1 "
                    + "WHERE t.groups_pk1 = ?";

    // The locale is fetched once, before the query, and is used to format every row's name.
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    
    JdbcQueryHelper updaterNameByIdQuery =
            new JdbcQueryHelper(query);

    try {
      updaterNameByIdQuery.setId(1, groupId);
      updaterNameByIdQuery.executeQuery();

      Map<Id, String> nameById = new HashMap<Id, String>();
      // Rows are keyed by updater id, so a user who last updated several of the group's tasks ends
      // up as one entry. formatName receives the first and last names, with empty strings in the
      // other two name parts and the SHORT style.
      while (updaterNameByIdQuery.next()) {
        String shortLocaleName = locale.formatName(updaterNameByIdQuery.getString(2), "",
                updaterNameByIdQuery.getString(3), "", BbLocale.Name.SHORT);
        nameById.put(updaterNameByIdQuery.getId(1, User.DATA_TYPE), shortLocaleName);
      }

      return nameById;
    } finally {
      // Closing in finally releases the helper even when the query or a getter throws.
      updaterNameByIdQuery.close();
    }
  }

  @Override
  public Map<Id, CourseGroupTaskInfo> getTaskGroupInfoByIdForCourseUser(Id courseUserId, boolean includeCompleted) {
    // The join through Tasks yields one row per task of the group, but loadAndBuildNameMap keys
    // rows by group id, so a group with several tasks appears once.
    String query =
            "SELECT g.pk1 ,group_name, g.crsmain_pk1, cm.course_name FROM groups g " 
    +  "JOIN course_main cm on cm.pk1 = g.crsmain_pk1 " 
    + "JOIN Tasks t on t.groups_pk1 = g.pk1 "
                    + "JOIN group_users gu ON gu.groups_pk1 = g.pk1 " +
                    "WHERE gu.course_users_pk1 = ?";

                    if ( ! includeCompleted )
                    {
                      // The condition is appended after the WHERE clause, so it narrows the
                      // results. 'C' is the code written for a completed status, so only groups
                      // with at least one task in another status remain.
                      query+= " and t.status<>'C'";
                    }                    
                    
    return loadAndBuildNameMap(courseUserId, query);
  }

  @Override
  public Map<Id, CourseGroupTaskInfo> getTaskGroupInfoByIdForUser(Id userId, boolean includeCompleted) {
    // Starts from a users pk1 and reaches group_users through course_users, so groups from every
    // course the user is enrolled in are gathered.
    String query =
            "SELECT g.pk1 ,group_name, g.crsmain_pk1, cm.course_name FROM groups g "
            +  "JOIN course_main cm on cm.pk1 = g.crsmain_pk1 " 
            +  "JOIN Tasks t on t.groups_pk1 = g.pk1 "
                    + "JOIN group_users gu ON gu.groups_pk1 = g.pk1 " +
                    "JOIN course_users cu ON gu.course_users_pk1 = cu.pk1 " +
                    "WHERE cu.users_pk1 = ? "; 

                    if ( ! includeCompleted )
                    {
                      query+= " and t.status<>'C'";
                    }
    return loadAndBuildNameMap(userId, query);
  }

  /**
   * Executes query with id passed in as parameter and builds a map of group
   * id's to group and course information using the results from the query.
   * 
   * @param id
   * @param query
   * @return map of group id's to group task info.
   */
  private Map<Id, CourseGroupTaskInfo> loadAndBuildNameMap(Id id, final String query) {
    // Relies on both callers selecting, in order, group id, group name, course id and course name.
    // Duplicate group ids collapse to a single entry, with the last row read kept.
    JdbcQueryHelper groupNameByIdQuery = new JdbcQueryHelper(query);

    try {
      groupNameByIdQuery.setId(1, id);
      groupNameByIdQuery.executeQuery();

      Map<Id, CourseGroupTaskInfo> nameById = new HashMap<Id, CourseGroupTaskInfo>();
      while (groupNameByIdQuery.next()) {
        CourseGroupTaskInfo info = new CourseGroupTaskInfo();
        info.setGroupId(groupNameByIdQuery.getId(1, Group.DATA_TYPE));
        info.setGroupName(groupNameByIdQuery.getString(2));
        info.setCourseId(groupNameByIdQuery.getId(3, Course.DATA_TYPE));
        info.setCourseName(groupNameByIdQuery.getString(4));
        nameById.put(info.getGroupId(), info);
      }

      return nameById;
    } finally {
      // Closing in finally releases the helper whether the loop finishes or a getter throws.
      groupNameByIdQuery.close();
    }
  }
}
