package blackboard.persist.task;

import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.util.Map;

/**
 * The TaskManager interface specifies a service layer that provides access to Task
 * persistence functionality.
 * 
 * 
 * @see blackboard.persist.task.TaskManagerFactory
 * @see blackboard.persist.task.TaskDbLoader
 * @see blackboard.persist.task.TaskDbPersister
 */
public interface TaskManager
{
  /**
   * This method creates a course task and all related TaskProgress objects.
   * The task object must have an associated course. All TaskProgress objects
   * will be marked "not started" by default. When this method returns all
   * data objects and database operations will be complete.
   * 
   * @param task - The new Task to be persisted
   */
  @Transaction
  public void createCourseTask(Task task);
  
  /**
   * Runs in one transaction, like the other annotated create and delete methods. Deletes the task
   * with the given id from the given course.
   */
  @Transaction
  public void deleteCourseTask(Id courseId, Id taskId);
  
  /**
   * This method changes the status of a single task progress to the new status provided
   * @param taskId the id of the task to update
   * @param userId the id of the user to update
   * @param status the new status for the progress
   * @return true if successful, false otherwise
   */
  public boolean changeTaskStatus(Id taskId, Id userId, TaskProgress.Status status);

  /**
   * Changes the status of all tasks for a given group
   * @param taskId the ID of the task to update
   * @param groupId the ID of the group the task is assigned to
   * @param userId the ID of the user that is making the change
   * @param status the new status of the task
   * @return true on success, false otherwise
   */
  public boolean changeGroupTaskStatus(Id taskId, Id groupId, Id userId, TaskProgress.Status status);
  
  /**
   * This method creates a user task and all related TaskProgress objects. The
   * task object must have an associated course. All TaskProgress objects will
   * be marked "not started" by default. When this method returns all data objects and
   * database operations will be complete.
   * 
   * @param task
   *          - The new Task to be persisted
   */
  @Transaction
  public void createPersonalTask(Task task);

  /**
   * This method deletes a personal (user) task and any relating objects.
   * @param userId The ID of the user to delete the task from.
   * @param taskId The ID of the task to delete.
   */
  @Transaction
  public void deleteUserTask(Id userId, Id taskId);
  
  /**
   * Creates a group task. When this method returns all data objects and database
   * operations will be complete.
   * 
   * @param task
   *          - The new Task to be persisted
   */
  public void createGroupTask(Task task);
  
  /**
   * Returns a map keyed by Id to a name, for the given user.
   */
  public Map<Id, String> getUpdaterNamesByUserId(Id userId);
  
  /**
   * Get group information for all tasks that a user is part of mapped by task ID.
   * @param userId the ID of the user to retrieve information for
   * @param isPortal true if this method is being called from portal code, false otherwise
   * @return a map of task ID to the group information
   */
  public Map<Id, CourseGroupTaskInfo> getTaskGroupInfoByIdForUser(Id userId, boolean isPortal);
  
  /**
   * Get group information for all tasks that a user is part of mapped by task ID for the
   * current course the user is in.
   * @param userId the ID of the user to retrieve information for
   * @param currentCourse true to limit the result to the user's current course, false otherwise
   * @return a map of task ID to the group information
   */
  public Map<Id, CourseGroupTaskInfo> getTaskGroupInfoByIdForCourseUser(Id userId, boolean currentCourse);

  /**
   * Deletes the specified group task.
   * 
   * @param groupId The ID of the group to delete the task from.
   * @param taskId The ID of the task to delete.
   */
  public void deleteGroupTask(Id groupId, Id taskId);}
