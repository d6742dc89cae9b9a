package blackboard.platform.monitor.cache;

/**
 * Interface for listening to overall status information about an EHCache.
 */
public interface CacheStatusListener extends CacheMonitorListener {

  /**
   * Cache statistics updated event.
   * 
   * @param event Event information
   */
  public void cacheStatsUpdated(CacheStatusEvent event);

  /**
   * Cache emptied event.
   * 
   * @param event Event information
   */
  public void cacheEmptied(CacheStatusEvent event);

  /**
   * Cache disposed event.
   * 
   * @param event Event information
   */
  public void cacheDisposed(CacheStatusEvent event);
}
