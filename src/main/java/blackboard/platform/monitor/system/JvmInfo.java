/*
 * Read-only view of the JVM's runtime details: paths, start arguments, specification and VM
 * identity, system properties and timing. It declares only getters, so filling in the values is
 * left to implementations.
 */
package blackboard.platform.monitor.system;

import java.util.List;
import java.util.Map;

/**
 * JVM details as reported by the JVM's runtime management bean.
 */
public interface JvmInfo
{
    public boolean isBootClassPathSupported();
    public String getBootClassPath();
    public String getClassPath();
    public List<String> getInputArguments();
    public String getLibraryPath();
    public String getManagementSpecVersion();
    public String getName();
    public String getSpecName();
    public String getSpecVendor();
    public String getSpecVersion();
    public long getStartTime();
    public Map<String, String> getSystemProperties();
    public long getUptime();
    public String getVmName();
    public String getVmVendor();
    public String getVmVersion();
}
