package blackboard.platform.monitor.cache.impl;

import blackboard.platform.monitor.cache.CacheElementEvent;
import blackboard.platform.monitor.cache.CacheElementListener;
import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheMonitorEvent;
import blackboard.platform.monitor.cache.CacheMonitorListener;
import blackboard.platform.monitor.cache.CacheMonitorServiceFactory;
import blackboard.platform.monitor.cache.CacheStatusEvent;
import blackboard.platform.monitor.cache.CacheStatusListener;
import blackboard.platform.monitor.impl.AbstractMonitor;
import blackboard.util.ObjectMemory;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;
import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.RegisteredEventListeners;

/**
 * Implementation of an EHCache-backed cache monitor.
 */
public class CacheMonitorImpl extends AbstractMonitor<CacheMonitorEvent, CacheMonitorListener> implements CacheMonitor {

  /**
   * Milliseconds; a computed size is reused for up to 5 seconds because getSize walks and measures
   * every element.
   */
  private static final long SIZE_CALCULATION_PERIOD = 5000;

  /**
   * Epoch milliseconds of the last size walk; 0 until the first one.
   */
  private long _lastTimeSizeCalculated;

  /**
   * -1 means no size has been computed yet, which forces getSize to compute.
   */
  private long _size;

  private final Cache _cache;

  private final EhCacheEventListener _callback;

  /**
   * Counts every added listener, status listeners too, so element events fire while any listener
   * is registered and monitoring is on.
   */
  private int _numCacheElementListeners;

  /**
   * Constructor.
   * 
   * @param cache Cache
   */
  public CacheMonitorImpl(Cache cache) {
    _cache = cache;
    _callback = new EhCacheEventListener(this);
    _lastTimeSizeCalculated = 0;
    _size = -1;
    _numCacheElementListeners = 0;

    // Registering in the constructor means the cache notifies this monitor from creation on;
    // close() must unregister it, or the cache keeps a reference to a closed monitor.
    RegisteredEventListeners rel = _cache.getCacheEventNotificationService();
    rel.registerListener(_callback);
  }

  @Override
  public void close() {
    // The service is assumed to be the CacheMonitorServiceImpl from the factory; removing the
    // monitor lets a later lookup build a fresh one for the same cache.
    super.close();
    RegisteredEventListeners rel = _cache.getCacheEventNotificationService();
    rel.unregisterListener(_callback);

    // Remove this monitor from the service so that it is regenerated
    // when the service is asked for it again.
    CacheMonitorServiceImpl manager = (CacheMonitorServiceImpl) CacheMonitorServiceFactory.getInstance();
    manager.removeMonitor(this);
  }

  @Override
  public void fireEvent(CacheMonitorEvent event, CacheMonitorListener listener) {
    // Branch order matters: dispose and emptied events are also CacheStatusEvents, so they must be
    // tested before the general stats branch or they would reach cacheStatsUpdated. A listener of
    // the wrong kind gets nothing.
    if ((event instanceof CacheMonitorImpl.CacheDisposeEvent) && (listener instanceof CacheStatusListener)) {
      CacheStatusEvent cse = (CacheStatusEvent) event;
      CacheStatusListener csl = (CacheStatusListener) listener;
      csl.cacheDisposed(cse);
    } else if ((event instanceof CacheMonitorImpl.CacheEmptiedEvent) && (listener instanceof CacheStatusListener)) {
      CacheStatusEvent cse = (CacheStatusEvent) event;
      CacheStatusListener csl = (CacheStatusListener) listener;
      csl.cacheEmptied(cse);
    } else if ((event instanceof CacheStatusEvent) && (listener instanceof CacheStatusListener)) {
      CacheStatusEvent cse = (CacheStatusEvent) event;
      CacheStatusListener csl = (CacheStatusListener) listener;
      csl.cacheStatsUpdated(cse);
    } else if ((event instanceof CacheElementAddedEvent) && (listener instanceof CacheElementListener)) {
      CacheElementEvent cee = (CacheElementEvent) event;
      CacheElementListener cel = (CacheElementListener) listener;
      cel.elementAdded(cee);
    } else if ((event instanceof CacheElementEvictedEvent) && (listener instanceof CacheElementListener)) {
      CacheElementEvent cee = (CacheElementEvent) event;
      CacheElementListener cel = (CacheElementListener) listener;
      cel.elementEvicted(cee);
    } else if ((event instanceof CacheElementExpiredEvent) && (listener instanceof CacheElementListener)) {
      CacheElementEvent cee = (CacheElementEvent) event;
      CacheElementListener cel = (CacheElementListener) listener;
      cel.elementExpired(cee);
    } else if ((event instanceof CacheElementRemovedEvent) && (listener instanceof CacheElementListener)) {
      CacheElementEvent cee = (CacheElementEvent) event;
      CacheElementListener cel = (CacheElementListener) listener;
      cel.elementRemoved(cee);
    } else if ((event instanceof CacheElementUpdatedEvent) && (listener instanceof CacheElementListener)) {
      CacheElementEvent cee = (CacheElementEvent) event;
      CacheElementListener cel = (CacheElementListener) listener;
      cel.elementUpdated(cee);
    }
  }

  /**
   * Determine whether the monitor is monitoring events on items
   * stored in the cache.
   * 
   * @return <code>true</code> if the monitor is listening to cache element events
   */
  public boolean isMonitoringCacheElementEvents() {
    // Both conditions gate element events, so the cost of building an event per put or remove is
    // only paid when someone listens.
    return (_numCacheElementListeners > 0) && isMonitoring();
  }

  @Override
  public void addMonitorListener(CacheMonitorListener listener) {
    super.addMonitorListener(listener);
    // Added on every call, whatever the listener type; removeMonitorListener must be called once
    // per add to keep the count in step.
    ++_numCacheElementListeners;
  }

  @Override
  public void removeMonitorListener(CacheMonitorListener listener) {
    super.removeMonitorListener(listener);
    // Subtracted even when the listener was never added, so unmatched removes can drive the count
    // to zero or below and stop element events.
    --_numCacheElementListeners;
  }

  @Override
  public String getCacheName() {
    return _cache.getName();
  }

  @Override
  public int getDiskBufferSize() {
    return _cache.getCacheConfiguration().getDiskSpoolBufferSizeMB();
  }

  @Override
  public String getEvictionPolicy() {
    return _cache.getCacheConfiguration().getMemoryStoreEvictionPolicy().toString();
  }

  @Override
  public long getNumDiskHits() {
    return _cache.getStatistics().getOnDiskHits();
  }

  @Override
  public long getTimeToIdle() {
    return _cache.getCacheConfiguration().getTimeToIdleSeconds();
  }

  @Override
  public long getTimeToLive() {
    return _cache.getCacheConfiguration().getTimeToLiveSeconds();
  }

  @Override
  public boolean getIsDiskPersistent() {
    return _cache.getCacheConfiguration().isDiskPersistent();
  }

  @Override
  public boolean getIsEternal() {
    return _cache.getCacheConfiguration().isEternal();
  }

  @Override
  public boolean getIsOverflowToDisk() {
    return _cache.getCacheConfiguration().isOverflowToDisk();
  }

  @Override
  public long getLength() {
    return _cache.getStatistics().getObjectCount();
  }

  @Override
  public long getNumElementsInMemory() {
    return _cache.getMemoryStoreSize();
  }

  @Override
  public long getNumHits() {
    return _cache.getStatistics().getCacheHits();
  }

  @Override
  public long getNumMisses() {
    return _cache.getStatistics().getCacheMisses();
  }

  @Override
  public long getSize() {
    // Both checks must pass to reuse the cached value; for example, a size computed at t=10000 is
    // returned until t=14999 and recomputed from t=15000.
    if ((_size != -1) && (System.currentTimeMillis() - _lastTimeSizeCalculated < SIZE_CALCULATION_PERIOD)) {
      return _size;
    }
    // Only keys of unexpired elements are listed; a key that expires or is removed before getQuiet
    // returns null and is skipped below.
    List<?> keys = _cache.getKeysWithExpiryCheck();
    List<Object> elements = new ArrayList<Object>(keys.size());
    for (Object key : keys) {
      // getQuiet counts no hit and leaves the access time alone, so measuring the size does not
      // change the hit statistics or keep idle elements alive.
      Element e = _cache.getQuiet(key);
      if (null == e) {
        continue;
      }
      elements.add(e.getObjectValue());
    }
    // Only the values are measured, so keys and Element overhead are left out of the byte count.
    _size = new ObjectMemory().sizeof(elements);
    _lastTimeSizeCalculated = System.currentTimeMillis();
    return _size;
  }

  @Override
  public boolean hasLiveCache() {
    return Status.STATUS_ALIVE.equals(_cache.getStatus());
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("{cache");
    buf.append(" name=\"").append(getCacheName()).append("\"");
    buf.append(" length=").append(getLength());
    buf.append(" inMemory=").append(getNumElementsInMemory());
    // getSize may walk the whole cache, so calling toString can be costly when the cached size is
    // older than 5 seconds.
    buf.append(" size=").append(getSize());
    buf.append(" hits=").append(getNumHits());
    buf.append(" misses=").append(getNumMisses());
    buf.append(" diskHits=").append(getNumDiskHits());
    buf.append(" buf=").append(getDiskBufferSize());
    buf.append(" TTI=").append(getTimeToIdle());
    buf.append(" TTL=").append(getTimeToLive());
    buf.append(" evictionPolicy=").append(getEvictionPolicy());
    buf.append(" diskPersistent=").append(getIsDiskPersistent() ? "Y" : "N");
    buf.append(" diskOverflow=").append(getIsOverflowToDisk() ? "Y" : "N");
    buf.append(" eternal=").append(getIsEternal() ? "Y" : "N");
    buf.append(" alive=").append(hasLiveCache() ? "Y" : "N");
    buf.append("}");
    return buf.toString();
  }

  /**
   * Internal Cache Event Listener for working with the EHCache cache element and
   * status events.
   */
  private static class EhCacheEventListener implements CacheEventListener {
    /**
     * Holds the owning monitor so each EhCache callback can check its monitoring state before
     * building an event.
     */
    private final CacheMonitorImpl _monitor;

    /**
     * Constructor.
     * 
     * @param monitor Cache monitor being affected
     */
    public EhCacheEventListener(CacheMonitorImpl monitor) {
      _monitor = monitor;
    }

    @Override
    public void dispose() {
      // Dispose and emptied events need only general monitoring, not element listeners.
      if (_monitor.isMonitoring()) {
        _monitor.getMonitorSupport().fireEvent(new CacheDisposeEvent(_monitor));
      }
    }

    @Override
    public void notifyRemoveAll(Ehcache cache) {
      if (_monitor.isMonitoring()) {
        _monitor.getMonitorSupport().fireEvent(new CacheEmptiedEvent(_monitor));
      }
    }

    @Override
    public void notifyElementEvicted(Ehcache cache, Element element) {
      // Element callbacks can run on every cache operation, so no event is created unless element
      // events are being watched.
      if (_monitor.isMonitoringCacheElementEvents()) {
        _monitor.getMonitorSupport().fireEvent(new CacheElementEvictedEvent(_monitor, element));
      }
    }

    @Override
    public void notifyElementExpired(Ehcache cache, Element element) {
      if (_monitor.isMonitoringCacheElementEvents()) {
        _monitor.getMonitorSupport().fireEvent(new CacheElementExpiredEvent(_monitor, element));
      }
    }

    @Override
    public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
      if (_monitor.isMonitoringCacheElementEvents()) {
        _monitor.getMonitorSupport().fireEvent(new CacheElementAddedEvent(_monitor, element));
      }
    }

    @Override
    public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
      if (_monitor.isMonitoringCacheElementEvents()) {
        _monitor.getMonitorSupport().fireEvent(new CacheElementRemovedEvent(_monitor, element));
      }
    }

    @Override
    public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
      if (_monitor.isMonitoringCacheElementEvents()) {
        _monitor.getMonitorSupport().fireEvent(new CacheElementUpdatedEvent(_monitor, element));
      }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      // Ehcache may clone listeners when a cache is copied; refusing keeps each listener tied to
      // exactly one monitor.
      throw new CloneNotSupportedException();
    }
  }

  /**
   * Event describing when a cache is disposed.  This is a system-level event,
   * not a user-generated disposal.
   *
   */
  public static class CacheDisposeEvent extends CacheStatusEvent {
    /**
     * Constructor.
     * 
     * @param monitor Cache monitor that throws the event
     */
    public CacheDisposeEvent(CacheMonitor monitor) {
      super(monitor);
    }
  }

  /**
   * Event describing when a cache is emptied. 
   */
  public static class CacheEmptiedEvent extends CacheStatusEvent {
    /**
     * Constructor.
     * 
     * @param monitor Cache monitor that throws the event
     */
    public CacheEmptiedEvent(CacheMonitor monitor) {
      super(monitor);
    }
  }

  /**
   * Event describing when an element is added to an EHcache.
   */
  public static class CacheElementAddedEvent extends CacheElementEvent {
    /**
     * Constructor.
     * 
     * @param monitor Cache monitor that threw the event
     * @param element Cache element affected by the action
     */
    public CacheElementAddedEvent(CacheMonitor monitor, Element element) {
      super(monitor, element);
    }
  }

  /**
   * Event describing when an element is evicted from an EHcache.
   */
  public static class CacheElementEvictedEvent extends CacheElementEvent {
    /**
     * Constructor.
     * 
     * @param monitor Cache monitor that threw the event
     * @param element Cache element affected by the action
     */
    public CacheElementEvictedEvent(CacheMonitor monitor, Element element) {
      super(monitor, element);
    }
  }

  /**
   * Event describing when an element has expired from an EHcache.
   */
  public static class CacheElementExpiredEvent extends CacheElementEvent {
    /**
     * Constructor.
     * 
     * @param monitor Cache monitor that threw the event
     * @param element Cache element affected by the action
     */
    public CacheElementExpiredEvent(CacheMonitor monitor, Element element) {
      super(monitor, element);
    }
  }

  /**
   * Element in an EHCache was removed.
   */
  public static class CacheElementRemovedEvent extends CacheElementEvent {
    /**
     * Constructor.
     * 
     * @param monitor Cache monitor that threw the event
     * @param element Cache element affected by the action
     */
    public CacheElementRemovedEvent(CacheMonitor monitor, Element element) {
      super(monitor, element);
    }
  }

  /**
   * Element in an EHCache was updated.  Not guaranteed that the contents of the
   * element were changed, only that an updated event was raised against the Element.
   */
  public static class CacheElementUpdatedEvent extends CacheElementEvent {
    /**
     * Constructor.
     * 
     * @param monitor Cache monitor that threw the event
     * @param element Cache element affected by the action
     */
    public CacheElementUpdatedEvent(CacheMonitor monitor, Element element) {
      super(monitor, element);
    }
  }
}
