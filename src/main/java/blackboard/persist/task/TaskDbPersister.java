package blackboard.persist.task;

import blackboard.data.ValidationException;
import blackboard.data.task.Task;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * The TaskDbPersister is a data specific persister for Task objects.
 */
public interface TaskDbPersister extends Persister 
{
  /**
   * Key used to register and look up the persister implementation.
   */
  public static final String TYPE = "TaskDbPersister";

  /**
   * Factory for the registered implementation, keyed by TYPE.
   */
  public static final DbPersisterFactory<TaskDbPersister> Default = 
      DbPersisterFactory.newInstance(TaskDbPersister.class, TYPE);

  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.Bb5Object)
   */
  public void persist(Task task) throws ValidationException, PersistenceException;
  
  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.Bb5Object, java.sql.Connection)
   */
  public void persist(Task task, Connection con) throws ValidationException, PersistenceException;
  
  /**
   * @see blackboard.persist.Persister#deleteById(Id)
   */
  public void deleteById(Id taskId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * @see blackboard.persist.Persister#deleteById(Id, java.sql.Connection)
   */
  public void deleteById(Id taskId, Connection con) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Delete a given task and all associated TaskProgress objects.
   * This method will swallow exceptions if the delete operation fails, making it the caller's
   * responsibility to check if the operation was really successful. 
   * 
   * @param courseId ID of the course the task belongs to. Cannot be null.
   * @param taskId ID of the task to delete. Cannot be null.
   */
  public void safeCourseTaskDelete(Id courseId, Id taskId);
  
  /**
   * Delete a given task and all associated TaskProgress objects.
   * This method will swallow exceptions if the delete operation fails, making it the caller's
   * responsibility to check if the operation was really successful. 
   * 
   * @param groupId ID of the group the task belongs to. Cannot be null.
   * @param taskId ID of the task to delete. Cannot be null.
   */
  public void safeGroupTaskDelete(Id groupId, Id taskId);
  
  /**
   * Delete a given task and all associated TaskProgress objects.
   * This method will swallow exceptions if the delete operation fails, making it the caller's
   * responsibility to check if the operation was really successful. 
   * 
   * @param userId ID of the user the task belongs to. Cannot be null.
   * @param taskId ID of the task to delete. Cannot be null.
   */
  public void safeUserTaskDelete(Id userId, Id taskId);
}
