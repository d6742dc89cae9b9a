/*
 * Keeps named in-memory key/value stores on an Ehcache CacheManager, with a background timer that
 * evicts expired entries. Each instance reads ehcache.xml from the Blackboard directory, or from
 * the classpath when that file is absent, and schedules its own expiry task. getInstance hands out
 * one shared instance, while getNewInstance builds extra ones. Every built instance is recorded in
 * a static list so that flushAllCaches can clear them all. Every cache added through addCache also
 * goes into a per-instance list that the expiry task walks, and the convenience methods without a
 * cache name all target "coreCache".
 */
package blackboard.persist;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

/**
 * Cache based on EH Cache, providing key/value storage plus services
 * such as object expiration and disk spillover.
 * <ul>
 * <li>Fast ram-based get/set
 * <li>Ram+disk spillover
 * <li>Multiple named stores so despite key naming clashes, can organize data domain strongly
 * <li>Async expiry service
 * <li>Configuration by file or api
 * </ul>
 * <br>
 * Configuration: config/internal/ehcache.xml in the Blackboard directory, or on the classpath
 */ 
 

public class CacheEh
{
  private static LogService log = LogServiceFactory.getInstance();
  private CacheManager manager = null;
  private static CacheEh cache = null;

  /**
   * Every instance made by getNewInstance, the shared one included, is kept here for
   * flushAllCaches and is guarded by synchronizing on the list itself.
   */
  private static List<CacheEh> _internalList = new ArrayList(); 
  private static String DEFAULT_CACHE = "coreCache";

  /**
   * Shared by reference with this instance's AsyncExpiryCheckerTask, so caches added later are
   * swept by the task too.
   */
  private final List<Cache> _cacheList = new ArrayList<Cache>(); 
  private AsyncExpiryCheckerTask checkerTask = null; 

  private CacheEh()
  {
    ConfigurationService cs = ConfigurationServiceFactory.getInstance();

    File configFile = new File(cs.getBlackboardDir(), "config/internal/ehcache.xml");
    if (!configFile.exists()) {
      // The classpath resource is the fallback when the file does not exist under the Blackboard
      // directory.
      this.manager = CacheManager.create(ClassLoader.getSystemResourceAsStream("config/internal/ehcache.xml"));
    } else
      this.manager = CacheManager.create(configFile.getAbsolutePath());

    // Every instance gets its own timer thread.
    this.createCheckerTask();
  }

  private void createCheckerTask()
  {
    Properties bbprops = ConfigurationServiceFactory.getInstance().getBbProperties();

    // The interval is in seconds and defaults to 300. A non-numeric value makes parseInt throw out
    // of the constructor.
    String expiryTaskIntervalSeconds = (String)bbprops.get("bbconfig.cache.expirychecker.task.interval");
    int seconds = 300;
    if (expiryTaskIntervalSeconds != null) {
      seconds = Integer.parseInt(expiryTaskIntervalSeconds);
    }

    this.checkerTask = new AsyncExpiryCheckerTask(this._cacheList);
    // The daemon flag keeps this timer thread from holding the JVM open.
    Timer timer = new Timer("AsyncExpiryCheckerTask", true);

    // The first sweep runs after 150000 ms (150 s), then repeats every seconds*1000 ms, for
    // example 300000 ms by default or 60000 ms for a setting of "60".
    timer.scheduleAtFixedRate(this.checkerTask, 150000L, seconds * 1000);
  }

  public static void flushAllCaches()
  {
    if (cache != null) flushCache(cache);

    synchronized (_internalList)
    {
      for (CacheEh entry : _internalList)
      {
        flushCache(entry);
      }
    }
  }

  /**
   * Locks on the instance so that a clear does not overlap other code synchronized on the same
   * CacheEh.
   */
  private static void flushCache(CacheEh entry) {
	synchronized (entry) 
	{
	  entry.manager.clearAll();
	}
  }

  public static CacheEh getInstance()
  {
    if (cache != null) return cache;

    cache = getNewInstance();
    // A new shared instance starts with every cache in its manager emptied.
    cache.manager.clearAll();
    return cache;
  }

  public static CacheEh getNewInstance()
  {
    CacheEh newCache = new CacheEh();
    try {
      // If the settings cannot be read, getCacheProperties returns null and addCache throws. That
      // exception is printed here, so the instance is still returned and registered but has no
      // coreCache.
      CacheProperties cp = new CacheProperties(DEFAULT_CACHE);
      newCache.addCache(DEFAULT_CACHE, cp.getCacheProperties());
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Problem instantiating Default Cache");
    }

    synchronized (_internalList)
    {
      _internalList.add(newCache);
    }

    return newCache;
  }

  public void addCache(String cacheName, Configuration conf)
    throws Exception
  {
    // A name that is already registered is left as is, and the new configuration is ignored.
    if (this.manager.getCache(cacheName) != null) return;

    // Only the default cache configuration of conf is used, so per-cache entries inside conf play
    // no part.
    CacheConfiguration cc = conf.getDefaultCacheConfiguration();
    Cache cacheToAdd = new Cache(cacheName, cc.getMaxElementsInMemory(), cc.getMemoryStoreEvictionPolicy(), cc.isOverflowToDisk(), null, cc.isEternal(), cc.getTimeToLiveSeconds(), cc.getTimeToIdleSeconds(), cc.isDiskPersistent(), cc.getDiskExpiryThreadIntervalSeconds(), null);

    this.manager.addCache(cacheToAdd);
    this._cacheList.add(cacheToAdd);
  }

  public void addCache(String cacheName, int maxElementsInMemory, boolean diskPersistent, boolean overflowToDisk, int timeToIdle, int timeToLive, boolean isEternal, int diskExpiryThreadSeconds, int maxElementsOnDisk, MemoryStoreEvictionPolicy policy)
    throws Exception
  {
    if (this.manager.getCache(cacheName) != null) return;

    // The Ehcache constructor takes time-to-live before time-to-idle, which is why the order is
    // swapped relative to this method's parameters.
    Cache cacheToAdd = new Cache(cacheName, maxElementsInMemory, policy, overflowToDisk, null, isEternal, timeToLive, timeToIdle, diskPersistent, diskExpiryThreadSeconds, null, null, maxElementsOnDisk);

    this.manager.addCache(cacheToAdd);
    // Registering the cache here makes the expiry task sweep it.
    this._cacheList.add(cacheToAdd);
  }

  public void putEntryInCache(String cacheName, String key, Object value)
    throws Exception
  {
    // For an unknown cacheName the manager returns null, so this throws NullPointerException.
    this.manager.getCache(cacheName).put(new Element(key, value));
  }

  public Element getCacheEntry(String cacheName, String key)
    throws Exception
  {
    return this.manager.getCache(cacheName).get(key);
  }

  public Object silentGet(String cacheName, String key)
  {
    Element element = null;
    try
    {
      element = getCacheEntry(cacheName, key);
    } catch (Exception e) {
      log.logError("Unable to get element with key " + key + " in Cache " + cacheName, e);
    }

    // Returns null both when the key is absent and when the lookup failed.
    return element == null ? null : element.getObjectValue();
  }

  public void silentPut(String cacheName, String key, Object value)
  {
    try
    {
      putEntryInCache(cacheName, key, value);
    } catch (Exception e) {
      log.logError("Unable to add element with key " + key + " in Cache " + cacheName, e);
    }
  }

  public void silentFlush(String cacheName, String key)
  {
    try
    {
      flushEntry(cacheName, key);
    } catch (Exception e) {
      // Unlike silentGet and silentPut, the exception itself is not passed to the log.
      log.logError("Unable to flush element with key " + key + " in Cache " + cacheName);
    }
  }

  public void silentFlushAll(String cacheName) {
    try {
      flushAll(cacheName);
    } catch (Exception e) {
      log.logError("Unable to flush all elements in Cache " + cacheName);
    }
  }

  public void flushEntry(String cacheName, String key) throws Exception {
    this.manager.getCache(cacheName).remove(key);
  }

  public void flushAll(String cacheName) throws Exception {
    this.manager.getCache(cacheName).removeAll();
  }

  public static class AsyncExpiryCheckerTask extends TimerTask
  {
    List<Cache> checkList = null;

    public AsyncExpiryCheckerTask(List<Cache> cacheList)
    {
      this.checkList = cacheList;
    }

    @Override
    public void run()
    {
      // Walks the list shared with the owning CacheEh. A failure in one cache is logged and the
      // loop moves on to the next.
      for (Cache c : this.checkList)
        try {
          c.evictExpiredElements();
        } catch (Exception e) {
          CacheEh.log.logError("Unable to evict expired elements in Cache " + c.getName());
        }
    }
  }

  public Object getValue(String key)
    throws Exception
  {
    Element el = getCacheEntry("coreCache", key);
    if (el != null) {
      Object obj = el.getObjectValue();
      return obj;
    }

    return null;
  }

  public Object getFromCache(String key)
    throws Exception
  {
    Element el = getCacheEntry("coreCache", key);
    if (el != null) {
      Object obj = el.getObjectValue();
      return obj;
    }

    return null;
  }

  public Object getValue(CacheKey key) throws Exception {
    return getEntry(key);
  }

  public Object getEntry(CacheKey key) throws Exception {
    // Entries are stored under getHashKey() together with their key, so a different key whose
    // hash key collides finds no entry.
    Element ce = getCacheEntry("coreCache", key.getHashKey());
    if (ce == null) return null;
    Object[] entry = (Object[]) ce.getObjectValue();
    return key.equals(entry[0]) ? entry[1] : null;
  }

  public void putInCache(String key, Object value)
    throws Exception
  {
    putEntryInCache("coreCache", key, value);
  }

  public void addEntry(CacheKey key, Object value) throws Exception {
    // Stores the key alongside the value so that getEntry can compare the full key with equals,
    // not only its hash string.
    putEntryInCache("coreCache", key.getHashKey(), new Object[] { key, value });
  }

  public void flushEntry(String key)
    throws Exception
  {
    flushEntry("coreCache", key);
  }

  public void flushAll() throws Exception
  {
    log.log("Default Cache flushing all", LogService.Verbosity.DEBUG);
    flushAll("coreCache");
  }

  public void clear(FilterCacheByLoader filter)
  {
    Cache thiscache = this.manager.getCache("coreCache");
    if (thiscache == null) {
      return;
    }

    // The matching keys are gathered first and removed afterwards, so the cache is not changed
    // while this key list is being scanned.
    List keys = thiscache.getKeys();

    Object obj = null;
    List keysToRemove = new ArrayList();
    for (int i = 0; i < keys.size(); i++)
    {
      obj = keys.get(i);

      if (filter.passesFilters(obj)) {
        keysToRemove.add(obj);
      }
      else {
        // A key that fails the filter is still removed when its text contains any loader name, so
        // "UserDbLoader:load:42" is dropped for loader name "UserDbLoader". The cast assumes every
        // key in coreCache is a String.
        Iterator it = filter.getLoaderNames().iterator();
        while (it.hasNext()) {
          String loadername = (String)it.next();
          if (((String)obj).indexOf(loadername) < 0) continue;
          keysToRemove.add(obj);
        }

      }

    }

    obj = keysToRemove.iterator();
    while (((Iterator)obj).hasNext()) {
      Object key = ((Iterator)obj).next();
      thiscache.remove(key);
    }
  }

  public Cache getCache(String cacheName) throws Exception {
    return this.manager.getCache(cacheName);
  }
}
