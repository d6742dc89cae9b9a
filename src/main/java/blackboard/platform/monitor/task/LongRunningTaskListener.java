package blackboard.platform.monitor.task;

/**
 * Listener for the start and completion of long running tasks.
 */
public interface LongRunningTaskListener extends TaskMonitorListener 
{
  /**
   * Notifies listener that a new long running task has been encountered.
   *
   * @param event long running task event
   */
  void longRunningTaskStarted(LongRunningTaskEvent event); 

  /**
   * Notifies listener that a long running task has completed.
   *
   * @param event long running task event
   */
  void longRunningTaskCompleted(LongRunningTaskEvent event);
}
