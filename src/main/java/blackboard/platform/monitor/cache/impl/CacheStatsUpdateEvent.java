package blackboard.platform.monitor.cache.impl;

import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheStatusEvent;

/**
 * EHCache status monitor event for when the stats associated with
 * a cache are updated.  This event is for internally firing off
 * events on a timer task to any listeners that are interested.
 */
public class CacheStatsUpdateEvent extends CacheStatusEvent {

  /**
   * Constructor.
   * 
   * @param monitor The cache monitor this event occured on
   */
  public CacheStatsUpdateEvent(CacheMonitor monitor) {
    // Not one of the dispose or emptied subclasses, so fireEvent sends it to cacheStatsUpdated.
    super(monitor);
  }
}
