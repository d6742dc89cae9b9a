package blackboard.platform.monitor.cache;

import blackboard.platform.monitor.cache.impl.CacheMonitorServiceImpl;

/**
 * Factory class used to retrieve a singleton instance of the cache monitor
 * service.
 */
public class CacheMonitorServiceFactory
{

  /**
   * @return Return an instance of the singleton service for the cache monitor
   */
  public static CacheMonitorService getInstance()
  {
    return _instance;
  }

  /**
   * Created eagerly when the class loads, so the service constructor builds monitors for every
   * cache already live in the CacheManager.
   */
  private static final CacheMonitorService _instance = new CacheMonitorServiceImpl();
}
