package blackboard.platform.monitor.cache;

import blackboard.platform.monitor.MonitorService;

import java.util.List;

import net.sf.ehcache.Status;

/**
 * Inteface describing a service that monitors EHCache information.
 */
public interface CacheMonitorService extends MonitorService<CacheMonitor>
{
  /**
   * @see net.sf.ehcache.CacheManager#getStatus()
   */
  public Status getCacheManagerStatus();

  /**
   * @return List of all cache names
   */
  public List<String> getCacheNames();

  /**
   * Retrieve a specific cache monitor of the service.  This method will create
   * the monitor if does not exist, which is slightly more work intensive
   * than but is exactly the same as the {@link blackboard.platform.monitor.MonitorService#getMonitors()} 
   * method.  It's recommended that the CacheMonitorService.getCacheNames() method be
   * called before this method to ensure the proper cache is identified.
   * 
   * @param cacheName Name of the cache to retrieve
   * @return Cache monitor for the cache name passed in
   * @throws IllegalArgumentException Thrown if no monitor exists for the name
   */
  public CacheMonitor getMonitor(String cacheName) throws IllegalArgumentException;

  /**
   * @return Number of caches being monitored
   */
  public int getNumCaches();

  /**
   * @return Total size of all caches being monitored / jvm
   */
  public long getTotalCacheSize();
}
