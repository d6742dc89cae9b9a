/*
 * Marks the singleton monitor whose listeners receive session start and end events.
 */
package blackboard.platform.monitor.session;

import blackboard.platform.monitor.SingletonMonitor;

public interface SessionMonitor extends SingletonMonitor<SessionMonitorListener>
{

}
