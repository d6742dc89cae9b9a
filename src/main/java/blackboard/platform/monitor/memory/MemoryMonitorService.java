package blackboard.platform.monitor.memory;

import blackboard.platform.monitor.MonitorService;

import java.util.List;

/**
 * System service used to setup monitors for the different memory pools on the
 * current JRE. Instances of this interface can be obtained from the
 * MemoryMonitorServiceFactory class.
 */
public interface MemoryMonitorService extends MonitorService<MemoryMonitor>
{
  /**
   * Gets a list of all the names of memory pools defined for the virtual machine that's
   * currently running. These names will vary based on JRE vendor and platform.
   * 
   * @return the names of memory pools
   */
  public List<String> getMemoryPoolNames();

  /**
   * Gets a list of all the pools with the system being monitored. This may be a wrapper
   * around the actual MemoryPoolMXBeans, we only need to get the name, usage and type
   * out at this point.
   * 
   * @return All objects that effectively wrap the MXBeans for each pool
   */
  public List<MemoryPoolInfo> getMemoryPools();
  
  /**
   * From the list of registered monitors, returns the one matching the name being supplied.
   * 
   * @param poolName The name of the pool we want the Monitor for
   * @return The Monitor associated with the name
   * @throws IllegalArgumentException If a monitor cannot be found or there 
   *         is any other problem obtaining the monitor.
   */
  public MemoryMonitor getMonitor(String poolName) throws IllegalArgumentException;
}
