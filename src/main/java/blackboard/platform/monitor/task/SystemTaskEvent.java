/*
 * Task event for a named system task; a start event stamps its own timestamp as the start time.
 */
package blackboard.platform.monitor.task;

public class SystemTaskEvent extends TaskMonitorEvent
{
  public SystemTaskEvent(TaskMonitor monitor, String taskName)
  {
    this(monitor, taskName, -1, false);
    _startTime = getTimestamp();
  }

  public SystemTaskEvent(TaskMonitor monitor, String taskName,
                         long startTime, boolean complete)
  {
    super(monitor, taskName, startTime, complete);
  }
}
