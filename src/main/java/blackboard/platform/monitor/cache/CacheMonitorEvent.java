package blackboard.platform.monitor.cache;

import blackboard.platform.monitor.MonitorEvent;

/**
 * Base class for events dealing with information stored in an EHcache.
 */
public abstract class CacheMonitorEvent extends MonitorEvent<CacheMonitor>
{
  /**
   * Constructor.
   * 
   * @param monitor Cache monitor that dispatched the event
   */
  public CacheMonitorEvent(CacheMonitor monitor)
  {
    // The monitor passed here is the one that dispatched the event, and listeners reach it through
    // getMonitor().
    super(monitor);
  }
}
