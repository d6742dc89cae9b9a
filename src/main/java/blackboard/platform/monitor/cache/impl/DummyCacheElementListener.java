package blackboard.platform.monitor.cache.impl;

import blackboard.platform.monitor.cache.CacheElementEvent;
import blackboard.platform.monitor.cache.CacheElementListener;

/**
 * Dummy cache element listener used for events occuring to the elements in a cache.
 * It just prints the events to the console.
 */
public class DummyCacheElementListener implements CacheElementListener
{
  public void elementAdded(CacheElementEvent event)
  {
    // Prints a fixed line only; the element carried by the event is not read.
    System.out.println("[DEV] Element added to cache");
  }

  public void elementEvicted(CacheElementEvent event)
  {
    System.out.println("[DEV] Element evicted from cache");
  }

  public void elementExpired(CacheElementEvent event)
  {
    System.out.println("[DEV] Element in cache expired");
  }

  public void elementRemoved(CacheElementEvent event)
  {
    System.out.println("[DEV] Element removed from cache");
  }

  public void elementUpdated(CacheElementEvent event)
  {
    System.out.println("[DEV] Element in cache updated");
  }
}
