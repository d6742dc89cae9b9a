/*
 * Task monitor type: a SingletonMonitor whose listeners are task monitor listeners.
 */
package blackboard.platform.monitor.task;

import blackboard.platform.monitor.SingletonMonitor;

public interface TaskMonitor extends SingletonMonitor<TaskMonitorListener>
{
}
