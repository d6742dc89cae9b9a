package blackboard.platform.monitor.cache;

/**
 * Interested in listening to notification events of actions performed to the elements
 * stored within an EHCache.
 */
public interface CacheElementListener extends CacheMonitorListener
{
  /**
   * Element added to cache event.
   * 
   * @param event event details
   */
  public void elementAdded(CacheElementEvent event);

  /**
   * Element evicted from cache event.
   * 
   * @param event event details
   */
  public void elementEvicted(CacheElementEvent event);

  /**
   * Element expired from cache event.
   * 
   * @param event event details
   */
  public void elementExpired(CacheElementEvent event);

  /**
   * Element removed from cache event.
   * 
   * @param event event details
   */
  public void elementRemoved(CacheElementEvent event);

  /**
   * Element in cache was updated event.
   * 
   * @param event event details
   */
  public void elementUpdated(CacheElementEvent event);
}
