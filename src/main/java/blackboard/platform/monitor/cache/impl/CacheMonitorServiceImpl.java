package blackboard.platform.monitor.cache.impl;

import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheMonitorService;
import blackboard.platform.monitor.impl.AbstractMonitorService;

import java.util.Arrays;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Status;

/**
 * Implementation for a service that provides information on the caches
 * present within the EHCache CacheManager.
 */
public class CacheMonitorServiceImpl extends AbstractMonitorService<CacheMonitor> implements CacheMonitorService {

  private final CacheManager _manager;

  /**
   * Constructor.
   */
  public CacheMonitorServiceImpl() {
    // Uses the JVM-wide singleton CacheManager, so only caches in that manager are ever monitored.
    _manager = CacheManager.getInstance();

    updateMonitors();
  }

  @Override
  public Status getCacheManagerStatus() {
    return _manager.getStatus();
  }

  @Override
  public List<String> getCacheNames() {
    // Refreshing first gives every listed cache that is alive a monitor, so a later getMonitor on
    // these names usually finds one.
    updateMonitors();

    return Arrays.asList(_manager.getCacheNames());
  }

  @Override
  public CacheMonitor getMonitor(String cacheName) throws IllegalArgumentException {
    // Registered monitors are matched by name even when their cache is no longer alive.
    for (CacheMonitor monitor : getRegisteredMonitors()) {
      if (monitor.getCacheName().equals(cacheName)) {
        return monitor;
      }
    }

    for (String name : _manager.getCacheNames()) {
      if (name.equals(cacheName)) {
        Cache cache = _manager.getCache(name);
        // A monitor is created only for a live cache; a name that exists but is not alive ends in
        // the exception below.
        if ((null != cache) && (cache.getStatus() == Status.STATUS_ALIVE)) {
          CacheMonitor monitor = new CacheMonitorImpl(cache);
          super.addMonitor(monitor);
          return monitor;
        }
      }
    }
    throw new IllegalArgumentException("No cache monitor defined for \"" + cacheName + "\" cache!");
  }

  @Override
  public int getNumCaches() {
    return getRegisteredMonitors().size();
  }

  @Override
  public long getTotalCacheSize() {
    long size = 0;
    for (CacheMonitor monitor : getRegisteredMonitors()) {
      if (monitor.hasLiveCache()) {
        size += monitor.getSize();
      }
    }
    return size;
  }

  @Override
  public void addMonitor(CacheMonitor monitor) {
    // Only accept the new monitor if no monitor could be found or created
    // for its cache.
    try {
      // Success means a monitor for that cache already exists or was just created, so the passed
      // monitor is dropped.
      getMonitor(monitor.getCacheName());
    } catch (IllegalArgumentException e) {
      super.addMonitor(monitor);
    }
  }

  /**
   * Lazily updates the number of cache being monitored.  If caches are added to the
   * EHCache CacheManager then a monitor will be created to monitor it.
   */
  private void updateMonitors() {

    // Loop through the cache manager's caches looking to match
    // them up to our available monitors... if we don't have a monitor
    // for a cache, then create one!
    for (String cacheName : _manager.getCacheNames()) {
      try {
        // getMonitor already creates and registers a monitor for a live cache, so the catch runs
        // only for missing or non-alive caches, and those fail the same check again.
        getMonitor(cacheName);
        // A monitor exists for this cache... nothing to do.
      } catch (IllegalArgumentException e) {

        Cache cache = _manager.getCache(cacheName);
        if ((null != cache) && (cache.getStatus() == Status.STATUS_ALIVE)) {
          super.addMonitor(new CacheMonitorImpl(cache));
        }
      }
    }
  }
}
