/*
 * Builds fresh descriptions of the JVM and the operating system from the platform management beans
 * each time it is asked. Nothing is cached, so each call reflects the moment it is made. Both
 * methods do their reads inside AccessController.doPrivileged, so that under a security manager
 * the permission checks stop at this code rather than covering every caller. The resulting objects
 * are printed into the system-info entry of snapshots.
 */
package blackboard.platform.monitor.system.impl;

import blackboard.platform.monitor.system.JvmInfo;
import blackboard.platform.monitor.system.OsInfo;
import blackboard.platform.monitor.system.SystemInfoService;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class SystemInfoServiceImpl implements SystemInfoService
{

    public JvmInfo getJvmInfo()
    {
        // The anonymous action copies each runtime bean attribute into a new JvmInfoImpl, and the
        // value it returns becomes this method's result.
        return AccessController.doPrivileged(new PrivilegedAction<JvmInfo>() {
            public JvmInfo run()
            {
                JvmInfoImpl jvo = new JvmInfoImpl();
                RuntimeMXBean rmb = ManagementFactory.getRuntimeMXBean();
                jvo.setBootClassPathSupported(rmb.isBootClassPathSupported());
                // The boot class path exists only up to Java 8; later JVMs throw when asked for it.
                jvo.setBootClassPath(rmb.isBootClassPathSupported() ? rmb.getBootClassPath() : null);
                jvo.setClassPath(rmb.getClassPath());
                jvo.setInputArguments(rmb.getInputArguments());
                jvo.setLibraryPath(rmb.getLibraryPath());
                jvo.setManagementSpecVersion(rmb.getManagementSpecVersion());
                jvo.setName(rmb.getName());
                jvo.setSpecName(rmb.getSpecName());
                jvo.setSpecVendor(rmb.getSpecVendor());
                jvo.setSpecVersion(rmb.getSpecVersion());
                // Start time is in milliseconds since the epoch and uptime is in milliseconds
                // since the JVM started, as the runtime bean reports them.
                jvo.setStartTime(rmb.getStartTime());
                jvo.setSystemProperties(rmb.getSystemProperties());
                jvo.setUptime(rmb.getUptime());
                jvo.setVmName(rmb.getVmName());
                jvo.setVmVendor(rmb.getVmVendor());
                jvo.setVmVersion(rmb.getVmVersion());
                return jvo;
            }
        });
    }

    public OsInfo getOsInfo()
    {
        return AccessController.doPrivileged(new PrivilegedAction<OsInfo>() {
            public OsInfo run() 
            {
                OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
                OsInfoImpl os = new OsInfoImpl();
                // The processor count is the number available to the JVM at this moment and may
                // change between calls.
                os.setAvailableProcessors(bean.getAvailableProcessors());
                os.setOsArch(bean.getArch());
                os.setOsName(bean.getName());
                os.setOsVersion(bean.getVersion());
                return os;
            }
        });
    }

}
