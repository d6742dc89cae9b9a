/*
 * Common listener type for thread monitor events; ThreadDeadlockListener extends it.
 */
package blackboard.platform.monitor.thread;

import blackboard.platform.monitor.MonitorListener;

public interface ThreadMonitorListener extends MonitorListener
{
}
