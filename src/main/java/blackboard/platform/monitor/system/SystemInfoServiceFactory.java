/*
 * Hands out one shared system info service, created at class initialisation; every call returns
 * it.
 */
package blackboard.platform.monitor.system;

import blackboard.platform.monitor.system.impl.SystemInfoServiceImpl;

public class SystemInfoServiceFactory
{
    public static SystemInfoService getInstance()
    {
        return _instance; 
    }
    
    private static final SystemInfoService _instance = new SystemInfoServiceImpl();
}
