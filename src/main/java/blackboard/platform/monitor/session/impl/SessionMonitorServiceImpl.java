/*
 * Session monitor service that owns one session monitor, created together with the service and
 * registered through the base class's addMonitor in the constructor.
 */
package blackboard.platform.monitor.session.impl;

import blackboard.platform.monitor.impl.AbstractMonitorService;
import blackboard.platform.monitor.session.SessionMonitor;
import blackboard.platform.monitor.session.SessionMonitorService;

public class SessionMonitorServiceImpl extends AbstractMonitorService<SessionMonitor> implements SessionMonitorService
{
    private final SessionMonitorImpl _monitor = new SessionMonitorImpl();
    
    public SessionMonitorServiceImpl()
    {
        addMonitor(_monitor);
    }
    
    public SessionMonitor getMonitor()
    {
        return _monitor;
    }
}
