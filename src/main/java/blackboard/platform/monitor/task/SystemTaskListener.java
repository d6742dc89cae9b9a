package blackboard.platform.monitor.task;

/**
 * Listener for the start and completion of system tasks.
 */
public interface SystemTaskListener extends TaskMonitorListener
{
  /**
   * Notifies listener that a new system task has been detected.
   *
   * @param task system task event
   */
  void systemTaskStarted(SystemTaskEvent task);

  /**
   * Notifies listener that a system task has completed.
   *
   * @param task system task event
   */
  void systemTaskCompleted(SystemTaskEvent task);
}
