/*
 * Hands out one shared session monitor service, created once when this class initialises and
 * returned by every call.
 */
package blackboard.platform.monitor.session;

import blackboard.platform.monitor.session.impl.SessionMonitorServiceImpl;

public class SessionMonitorServiceFactory
{
    public static SessionMonitorService getInstance()
    {
        return _instance; 
    }
    
    private static final SessionMonitorService _instance = new SessionMonitorServiceImpl();
}
