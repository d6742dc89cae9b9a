package blackboard.persist.task;

import blackboard.base.BbEnum;
import blackboard.data.task.TaskProgress;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * The TaskProgressDbLoader is a database specific loader for TaskProgress objects.
 */
public interface TaskProgressDbLoader extends Loader
{
  /**
   * Key used to register and look up the loader implementation.
   */
  public static final String TYPE = "TaskProgressDbLoader";

  /**
   * Factory for the registered implementation, keyed by TYPE.
   */
  public static final DbLoaderFactory<TaskProgressDbLoader> Default = DbLoaderFactory.newInstance(
      TaskProgressDbLoader.class, TYPE);

  /**
   * Load a TaskProgress object by id.
   * 
   * @param id
   *          The id of the TaskProgress object to load.
   * @return A TaskProgress object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public TaskProgress loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Load a TaskProgress object by id from an open connection.
   * 
   * @param id
   *          The id of the TaskProgress object to load.
   * @return A TaskProgress object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public TaskProgress loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Load a TaskProgress object by a Task id and a User id
   * 
   * @param taskId
   *          A Task id.
   * @param userId
   *          A User id.
   * @return A TaskProgress object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public TaskProgress loadByTaskIdAndUserId(Id taskId, Id userId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load a TaskProgress object by a Task id and a User id from an open
   * connection
   * 
   * @param taskId
   *          A Task id.
   * @param userId
   *          A User id.
   * @return A TaskProgress object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public TaskProgress loadByTaskIdAndUserId(Id taskId, Id userId, Connection con) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load a list TaskProgress object by a User id and status
   * 
   * @param userId
   *          A User id.
   * @param status
   *          A TaskProgress Status.
   * @return A List of TaskProgress object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<TaskProgress> loadByUserIdAndStatus(Id userId, BbEnum status) throws KeyNotFoundException, 
      PersistenceException;
  
  /**
   * This method returns a list of task progress objects associated with a given user ID
   * and course ID.
   * 
   * @param userId The id of the user to load progress for
   * @param courseId The id of the course to load the user's progress for
   * @return A list of TaskProgress objects for the user in the specified course
   */
  public List<TaskProgress> loadByUserIdAndCourseId(Id userId, Id courseId);

  /**
   * Load a list TaskProgress object by a User id and status from and open
   * connection
   * 
   * @param userId
   *          A User id.
   * @param status
   *          A TaskProgress Status.
   * @return A List of TaskProgress object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<TaskProgress> loadByUserIdAndStatus(Id userId, BbEnum status, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a list TaskProgress objects by a Course id.
   * 
   * @param courseId
   *          A Course id.
   * @return A List of TaskProgress objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<TaskProgress> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load a list TaskProgress objects by a User id.
   * 
   * @param userId
   *          A User id.
   * @return A List of TaskProgress objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<TaskProgress> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;

  /**
   * This method loads user progress for the specified task
   * 
   * @param taskId the ID of the course task
   * @return a list of user progress objects
   */
  public List<UserTaskProgress> loadUserProgressForTaskId(Id taskId);

  /**
   * Load a list TaskProgress objects by a Course id from an open connection.
   * 
   * @param courseId
   *          A Course id.
   * @param con
   *          database connection
   * @return A List of TaskProgress objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<TaskProgress> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, 
      PersistenceException;
  
  /**
   * This method calculates the summary for all course tasks in a given course
   * @param courseId
   */
  public List<TaskProgressSummary> loadSummaryByCourseId(Id courseId);
}
