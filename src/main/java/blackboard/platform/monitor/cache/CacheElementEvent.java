package blackboard.platform.monitor.cache;

import net.sf.ehcache.Element;

/**
 * Provides information about an event occuring to an element stored in an
 * EHCache.
 */
public class CacheElementEvent extends CacheMonitorEvent
{
  /**
   * The element is held as passed, so listeners see the same Element instance the cache reported,
   * and it may be null.
   */
  private final Element _element;
  
  public CacheElementEvent(CacheMonitor monitor, Element element)
  {
    super(monitor);
    _element = element;
  }
  
  public Element getElement()
  {
    return _element;
  }
}
