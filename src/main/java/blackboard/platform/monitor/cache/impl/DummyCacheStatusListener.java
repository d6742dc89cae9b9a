package blackboard.platform.monitor.cache.impl;

import blackboard.platform.monitor.cache.CacheStatusEvent;
import blackboard.platform.monitor.cache.CacheStatusListener;

/**
 * Simple cache status listener interface implementation.  It currently just spits out
 * events to the console.
 */
public class DummyCacheStatusListener implements CacheStatusListener
{
  public void cacheStatsUpdated(CacheStatusEvent event)
  {
    // Concatenation calls the monitor's toString, which can trigger a full size walk of the cache.
    System.out.println("[DEV] Cache update: " + event.getMonitor());
  }

  public void cacheEmptied(CacheStatusEvent event)
  {
    // Also calls the monitor's toString, so the same full size walk can run here.
    System.out.println("[DEV] Cache emptied: " + event.getMonitor());
  }

  public void cacheDisposed(CacheStatusEvent event)
  {
    // The cache may already be disposed, in which case the statistics reported through toString
    // can be stale.
    System.out.println("[DEV] Cache disposed: " + event.getMonitor());
  }
}
