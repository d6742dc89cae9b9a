package blackboard.platform.monitor.cache;

/**
 * Event provide information about the status of an EHCache.
 */
public class CacheStatusEvent extends CacheMonitorEvent {

  /**
   * Constructor.
   * 
   * @param monitor The Cache monitor generating the event
   */
  public CacheStatusEvent(CacheMonitor monitor) {
    // Subclasses pick which CacheStatusListener callback runs, because CacheMonitorImpl.fireEvent
    // dispatches on the concrete event type.
    super(monitor);
  }

}
