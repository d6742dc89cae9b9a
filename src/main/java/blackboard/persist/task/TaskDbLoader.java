package blackboard.persist.task;

import blackboard.base.BbList;
import blackboard.data.task.Task;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * The TaskDbLoader is a database specific loader for Task objects.
 */
public interface TaskDbLoader extends Loader 
{
  /**
   * Key used to register and look up the loader implementation.
   */
  public static final String TYPE = "TaskDbLoader";

  /**
   * Factory for the registered implementation, keyed by TYPE.
   */
  public static final DbLoaderFactory<TaskDbLoader> Default = 
      DbLoaderFactory.newInstance(TaskDbLoader.class, TYPE);
  
  /**
   * Loads a Task by its id.
   * 
   * @param taskId The id of the Task to load.
   * @return The loaded Task.
   * @throws KeyNotFoundException
   * @throws PersistenceException 
   */
  public Task loadById(Id taskId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads a Task by its id.
   * 
   * @param taskId The id of the Task to load.
   * @param con the connection used to load the Task.
   * @return The loaded Task.
   * @throws KeyNotFoundException
   * @throws PersistenceException 
   */
  public Task loadById(Id taskId, Connection con) throws KeyNotFoundException, PersistenceException;
 
  /**
   * Loads all course tasks for a specific course
   * @param courseId the id of the course
   * @return a list of tasks
   */
  public List<Task> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads all group tasks for the specified group
   * 
   * @param groupId the ID of the group
   * @return a list of tasks
   * @throws PersistenceException
   */
  public List<Task> loadByGroupId(Id groupId) throws PersistenceException;
  
  /**
   * Loads all course tasks for a specific course
   * @param courseId the id of the course
   * @param con the connection used to load the Task.
   * @return a list of tasks
   */
  public List<Task> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads all user tasks for a specific user
   * @param userId the id of the user
   * @return a list of tasks
   */
  public List<Task> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Loads tasks for the specified user relevant to one of the user's groups. The returned
   * value is all tasks for the active (default) course for a user, or all tasks for all
   * of a user's courses, depending on the "activeCourseOnly" flag
   */
  public List<Task> loadGroupTasksByUserId(Id userId, boolean activeCourseOnly) 
    throws PersistenceException;
  
  /**
   * Loads group tasks for the specified course user
   * @param userId the id of the user
   * @return a list of tasks
   * @throws PersistenceException 
   */
  public List<Task> loadGroupTasksByCourseUserId(Id userId, boolean activeCourseOnly) throws PersistenceException;
  
  /**
   * Loads the group tasks for one specified course
   */
  public List<Task> loadGroupTasksByCourseId(Id courseId) throws PersistenceException;
  
  /**
   * Loads all user tasks for a specific user
   * 
   * @param userId the id of the user
   * @param con the connection used to load the Task.
   * @return a list of tasks
   */
  public List<Task> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads user tasks for a specific user that have not been completed.
   *
   * @param userId the id of the user
   * @param con the connection used to load the Task.
   * @return a list of tasks
   */
  public List<Task> loadActiveByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * This method returns all active tasks for a particular user. It also returns
   * course tasks and sorts them by CreatedDate
   *
   * @param userId
   *          The user Id
   * @return return all active tasks for a particular user
   */
  public BbList<Task> loadActiveByUserId(Id userId) throws KeyNotFoundException, PersistenceException;


  /**
   * This method will return all the active tasks associated with a specific
   * user Id and course Id.
   *
   * @param courseId
   *          The Id of the course.
   * @param userId
   *          The Id of the user.
   * @return All active tasks for a specific course Id and user Id.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Task> loadActiveByCourseIdAndUserId(Id courseId, Id userId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * This method will return all the active tasks associated with a specific
   * user Id and course Id.
   *
   * @param courseId
   *          The Id of the course.
   * @param userId
   *          The Id of the user.
   * @param con
   *          The database connection.
   * @return All active tasks for a specific course Id and user Id.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Task> loadActiveByCourseIdAndUserId(Id courseId, Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException;
}
