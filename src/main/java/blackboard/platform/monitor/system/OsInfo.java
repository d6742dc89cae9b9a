/*
 * Read-only view of the host's processor count and operating system details.
 */
package blackboard.platform.monitor.system;

public interface OsInfo
{
    public int getAvailableProcessors();
    public String getOsVersion();
    public String getOsArch();
    public String getOsName();
}
