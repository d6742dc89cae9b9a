/*
 * Holds operating system facts as plain properties. SystemInfoServiceImpl fills them through the
 * setters from the operating system management bean, and toString lists every field, which is how
 * they appear in the OS section of a snapshot.
 */
package blackboard.platform.monitor.system.impl;

import blackboard.platform.monitor.system.OsInfo;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class OsInfoImpl implements OsInfo
{
    private int _availableProcessors;
    private String _osName;
    private String _osVersion;
    private String _osArch;
    
    public int getAvailableProcessors()
    {
        return _availableProcessors;
    }
    public void setAvailableProcessors(int availableProcessors)
    {
        _availableProcessors = availableProcessors;
    }
    public String getOsName()
    {
        return _osName;
    }
    public void setOsName(String osName)
    {
        _osName = osName;
    }
    public String getOsVersion()
    {
        return _osVersion;
    }
    public void setOsVersion(String osVersion)
    {
        _osVersion = osVersion;
    }
    public String getOsArch()
    {
        return _osArch;
    }
    public void setOsArch(String osArch)
    {
        _osArch = osArch;
    }
    /**
     * Reflection picks up every field, so a field added here shows up in snapshots without
     * changing this method; multi-line style puts one field per line.
     */
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
