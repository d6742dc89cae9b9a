/*
 * Thread monitor type: a SingletonMonitor whose listeners are thread monitor listeners.
 */
package blackboard.platform.monitor.thread;

import blackboard.platform.monitor.SingletonMonitor;

public interface ThreadMonitor extends SingletonMonitor<ThreadMonitorListener>
{
}
