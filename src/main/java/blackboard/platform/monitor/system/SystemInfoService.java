/*
 * Supplies current descriptions of the running JVM and the operating system.
 */
package blackboard.platform.monitor.system;

public interface SystemInfoService
{
    public JvmInfo getJvmInfo();
    
    public OsInfo getOsInfo();
}
