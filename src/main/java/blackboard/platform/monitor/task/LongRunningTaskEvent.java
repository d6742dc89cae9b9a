/*
 * Task event describing a Callable, named by the task's toString, whose elapsed time is the
 * completion timestamp minus the start time.
 */
package blackboard.platform.monitor.task;

import java.util.concurrent.Callable;

public class LongRunningTaskEvent extends TaskMonitorEvent
{
  public LongRunningTaskEvent(TaskMonitor monitor, Callable<?> task)
  {
    this(monitor, task, -1, false);
  }

  public LongRunningTaskEvent(TaskMonitor monitor, Callable<?> task, 
                              long startTime, boolean complete)
  {
    super(monitor, task.toString(), startTime, complete);
  }

  public long getElapsedTime()
  {
    // E.g. start 1000 and event timestamp 1250 give 250.
    return isComplete() ? getCompletionTime() - getStartTime() : -1;
  }
}
