/*
 * Hands out one shared snapshot service, created on the first call to getInstance and reused
 * afterwards; the private constructor keeps this class from being instantiated.
 */
package blackboard.platform.monitor.system;

import blackboard.platform.monitor.system.impl.SystemSnapshotServiceImpl;

public final class SystemSnapshotServiceFactory 
{
    private SystemSnapshotServiceFactory() {}
    
    public static final SystemSnapshotService getInstance()
    {
        if (null == _instance)
        {
            _instance = new SystemSnapshotServiceImpl();
        }
        return _instance;
    }
    
    private static SystemSnapshotService _instance = null;
}
