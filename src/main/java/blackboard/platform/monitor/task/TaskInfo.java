package blackboard.platform.monitor.task;

/**
 * Gives the name of a task.
 */
public interface TaskInfo
{
  /**
   * Returns simple name of the task.
   *
   * @return task name
   */
  String getTaskName();
}
