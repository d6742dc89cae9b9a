package blackboard.platform.monitor.cache;

import blackboard.platform.monitor.SingletonMonitor;

/**
 * Status monitor for an EHCache.
 */
public interface CacheMonitor extends SingletonMonitor<CacheMonitorListener>, CacheInfo
{
  /**
   * Determines whether the Ehcache that this monitor is monitoring is
   * still live.  If the cache has been disposed, it is no longer live.
   * 
   * @return <code>true</code> if the monitor's cache is alive
   */
  public boolean hasLiveCache();
}
