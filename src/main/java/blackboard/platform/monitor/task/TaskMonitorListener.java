/*
 * Common listener type the task monitor dispatches to; subinterfaces define the callbacks.
 */
package blackboard.platform.monitor.task;

import blackboard.platform.monitor.MonitorListener;

public interface TaskMonitorListener extends MonitorListener
{
}
