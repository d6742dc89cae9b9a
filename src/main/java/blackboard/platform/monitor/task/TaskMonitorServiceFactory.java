/*
 * Returns a single TaskMonitorServiceImpl created at class initialization; TaskMonitorImpl casts
 * to that class.
 */
package blackboard.platform.monitor.task;

import blackboard.platform.monitor.task.impl.TaskMonitorServiceImpl;

public class TaskMonitorServiceFactory
{
  public static TaskMonitorService getInstance()
  {
    return _instance;
  }

  private static final TaskMonitorService _instance = new TaskMonitorServiceImpl();
}
