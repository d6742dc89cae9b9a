package blackboard.platform.monitor.task;

import blackboard.platform.monitor.MonitorService;

/**
 * Service that looks up the single registered task monitor.
 */
public interface TaskMonitorService extends MonitorService<TaskMonitor>
{
  /**
   * Returns the singleton instance of the task monitor.
   *
   * @return task monitor
   * @throws IllegalArgumentException if there are zero, or more than one,
   *         registered task monitors
   */
  TaskMonitor getMonitor()
    throws IllegalArgumentException;
}
