/*
 * Carries only its source monitor; each of the three MemoryPoolInfo getters asks that monitor
 * again on every call rather than storing a value.
 */
package blackboard.platform.monitor.memory;

import blackboard.platform.monitor.MonitorEvent;

import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;

public class MemoryMonitorEvent extends MonitorEvent<MemoryMonitor> 
  implements MemoryPoolInfo
{ 
  public MemoryMonitorEvent(MemoryMonitor source)
  {
    super(source);
  }

  public MemoryType getMemoryType ()
  {
    return getMonitor().getMemoryType();
  }

  public MemoryUsage getMemoryUsage()
  {
    return getMonitor().getMemoryUsage();
  }

  public String getPoolName()
  {
    return getMonitor().getPoolName();
  }
}
