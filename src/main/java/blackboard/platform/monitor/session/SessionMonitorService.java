/*
 * Gives access to the single session monitor this service manages.
 */
package blackboard.platform.monitor.session;

import blackboard.platform.monitor.MonitorService;

public interface SessionMonitorService extends MonitorService<SessionMonitor>
{
    public SessionMonitor getMonitor();
}
