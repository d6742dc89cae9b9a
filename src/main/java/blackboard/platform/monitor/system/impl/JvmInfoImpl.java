/*
 * Mutable bean form of JvmInfo: each getter returns a field that its paired setter fills, nothing
 * is read from the running JVM here, and toString prints every field. The values are a snapshot of
 * whatever was set, so they stay fixed until they are set again.
 */
package blackboard.platform.monitor.system.impl;

import blackboard.platform.monitor.system.JvmInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class JvmInfoImpl implements JvmInfo
{
    /**
     * False by default, just as the numeric fields start at zero and the object fields at null
     * until their setters run.
     */
    private boolean _bootClassPathSupported;
    private String _bootClassPath;
    private String _classPath;
    /**
     * The list here and the properties map are kept by reference: setters store the caller's
     * objects and getters return them, so later changes by the caller show through.
     */
    private List<String> _inputArguments;
    private String _libraryPath;
    private String _managementSpecVersion;
    /**
     * Separate from the VM name; the two are set independently.
     */
    private String _name;
    private String _specName;
    private String _specVendor;
    private String _specVersion;
    /**
     * Plain longs with no unit enforced here; uptime is stored rather than computed from the start
     * time, so it does not grow between reads.
     */
    private long _startTime;
    private Map<String, String> _systemProperties;
    private long _uptime;
    private String _vmName;
    private String _vmVendor;
    private String _vmVersion;

    public boolean isBootClassPathSupported()
    {
        return _bootClassPathSupported;
    }
    /**
     * Not tied to the boot class path field; either can be set without the other.
     */
    public void setBootClassPathSupported(boolean bootClassPathSupported)
    {
        _bootClassPathSupported = bootClassPathSupported;
    }
    public String getBootClassPath()
    {
        return _bootClassPath;
    }
    public void setBootClassPath(String bootClassPath)
    {
        _bootClassPath = bootClassPath;
    }
    public String getClassPath()
    {
        return _classPath;
    }
    public void setClassPath(String classPath)
    {
        _classPath = classPath;
    }
    public List<String> getInputArguments()
    {
        return _inputArguments;
    }
    public void setInputArguments(List<String> inputArguments)
    {
        _inputArguments = inputArguments;
    }
    public String getLibraryPath()
    {
        return _libraryPath;
    }
    public void setLibraryPath(String libraryPath)
    {
        _libraryPath = libraryPath;
    }
    public String getManagementSpecVersion()
    {
        return _managementSpecVersion;
    }
    public void setManagementSpecVersion(String managementSpecVersion)
    {
        _managementSpecVersion = managementSpecVersion;
    }
    public String getName()
    {
        return _name;
    }
    public void setName(String name)
    {
        _name = name;
    }
    public String getSpecName()
    {
        return _specName;
    }
    public void setSpecName(String specName)
    {
        _specName = specName;
    }
    public String getSpecVendor()
    {
        return _specVendor;
    }
    public void setSpecVendor(String specVendor)
    {
        _specVendor = specVendor;
    }
    public String getSpecVersion()
    {
        return _specVersion;
    }
    public void setSpecVersion(String specVersion)
    {
        _specVersion = specVersion;
    }
    public long getStartTime()
    {
        return _startTime;
    }
    public void setStartTime(long startTime)
    {
        _startTime = startTime;
    }
    public Map<String, String> getSystemProperties()
    {
        return _systemProperties;
    }
    public void setSystemProperties(Map<String, String> systemProperties)
    {
        _systemProperties = systemProperties;
    }
    public long getUptime()
    {
        return _uptime;
    }
    public void setUptime(long uptime)
    {
        _uptime = uptime;
    }
    public String getVmName()
    {
        return _vmName;
    }
    public void setVmName(String vmName)
    {
        _vmName = vmName;
    }
    public String getVmVendor()
    {
        return _vmVendor;
    }
    public void setVmVendor(String vmVendor)
    {
        _vmVendor = vmVendor;
    }
    public String getVmVersion()
    {
        return _vmVersion;
    }
    public void setVmVersion(String vmVersion)
    {
        _vmVersion = vmVersion;
    }
    /**
     * Reflection prints every field of the object, one per line, with the list and map shown as
     * their own toString gives them, so a field added later appears without any change to this
     * method.
     */
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
