/*
 * Base task event holding a task name, a start time and a completion flag, with completion time
 * taken from the event's own timestamp. The value -1 marks an unknown start or an unfinished task.
 */
package blackboard.platform.monitor.task;

import blackboard.platform.monitor.MonitorEvent;

public class TaskMonitorEvent extends MonitorEvent<TaskMonitor> 
                              implements TaskInfo
{
  protected boolean _complete;
  protected String _taskName;
  /**
   * Protected so SystemTaskEvent can overwrite it with the event timestamp after construction.
   */
  protected long _startTime;

  public TaskMonitorEvent(TaskMonitor monitor, String taskName,
                          long startTime, boolean complete)
  {
    super(monitor);
    _startTime = startTime;
    _complete = complete;
    _taskName = taskName;
  }

  public String getTaskName()
  {
    return _taskName;
  }

  public boolean isComplete()
  {
    return _complete;
  }

  public long getStartTime()
  {
    return _startTime;
  }

  public long getCompletionTime()
  {
    return isComplete() ? getTimestamp() : -1;
  }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("{task");
    buf.append(" taskname=").append(_taskName);
    buf.append("}");
    return buf.toString();
  }
}
