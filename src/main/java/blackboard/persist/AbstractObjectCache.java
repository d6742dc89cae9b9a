package blackboard.persist;

import blackboard.data.Identifiable;
import blackboard.db.BbDatabase;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract class for implementing an object cache, backed by BbPersistenceManager CacheEh
 *
 * @param <T> the type of data to cache
 */
public abstract class AbstractObjectCache<T extends Identifiable>
{
  /**
   * Returns the name of the cache
   * 
   * @return String - the cache name
   */
  protected abstract String getCacheName();

  /**
   * Determines if connection passed in is set to auto commit (not in transaction), hence is cacheable
   * 
   * @param database Database
   * @param con Connection
   * @return true if we are not in a transaction, false otherwise
   */
  public boolean isCacheable(BbDatabase database, Connection con)
  {
    // Any failure while checking the transaction state counts as not cacheable, so the data is
    // read from the database instead of the cache.
    try {
      return !database.getConnectionManager().isInTransaction(con);
    } catch(Exception e) {
      return false;
    }
  }

  /**
   * Returns the Object associated with the Id specified
   * 
   * @param id Id
   * @return T - the data object
   */
  public T getById(Id id)
  {
    // Unset or null ids never reach the cache and simply produce a miss.
    if(id == null || !id.isSet())
      return null;

    // Keys are "id:" plus the external id string; getKeys must build the same form or lookups
    // miss.
    return get(ID_KEY_PREFIX + id.getExternalString());
  }  

  /**
   * Removes the Object associated with the Id specified from the cache
   * 
   * @param id Id
   */
  public void flushById(Id id)
  {
    if(id == null || !id.isSet())
      return;
    
    // The object is fetched first so that every key it was stored under, from getKeys, is flushed,
    // not only the id key.
    T data = getById(id);
    flush(data);
  }

  /**
   * Puts the Object into the cache
   * 
   * @param t - the data object
   */
  public void put(T t)
  {
    CacheEh cache = getCache();
    // One object may be stored under several keys when a subclass adds keys in getKeys; each key
    // points to the same instance.
    for(String key : getKeys(t)) {
      cache.silentPut(getCacheName(), key, t);
    }
  }

  /**
   * Removes the Object from the cache
   * 
   * @param t - the data object
   */
  public void flush(T t)
  {
    CacheEh cache = getCache();

    for(String key : getKeys(t)) {
      cache.silentFlush(getCacheName(), key);
    }
  }

  /**
   * Flushes all Objects from the cache
   */
  public void flushAll()
  {
    CacheEh cache = getCache();
    cache.silentFlushAll(getCacheName());
  }

  /**
   * Returns underlying CacheEh object
   * 
   * @return CacheEh object
   */
  protected CacheEh getCache()
  {
    BbPersistenceManager bpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    CacheEh cache = bpm.getCache();
    try {
      String name = getCacheName();
      // The named cache region is created on first use, so subclasses need no separate setup step.
      if(cache.getCache(name) == null) {
        CacheProperties props = new CacheProperties(name);        
        cache.addCache(name, props.getCacheProperties());
      }
      return cache;
    } catch (RuntimeException re) {
      throw re;
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Retrieves a data object from cache, undecorated, given its cache key
   * 
   * @param key - the key, formatted in a particular way
   * @return T - the data object
   */
  @SuppressWarnings("unchecked")
  protected T get(String key)
  {
    CacheEh cache = getCache();
    T t = (T) cache.silentGet(getCacheName(), key);
    return t;
  }
  /**
   * Retrieves a data object from cache, given a key and a prefix
   * 
   * @param key String - the key
   * @param prefix String - the key prefix
   * @return T - the data object
   */
  protected T getByKey(String key, String prefix)
  {
    // An empty or null key returns null instead of looking up the bare prefix.
    if(StringUtil.notEmpty(key))
      return get(prefix + key);
    else
      return null;
  }

  /**
   * Removes a data object from cache, given a key and a prefix
   * 
   * @param key
   * @param prefix
   */
  protected void flushByKey(String key, String prefix)
  {
    if(StringUtil.notEmpty(key)) {
      T data = get(prefix + key);
      flush(data);
    }
  }
  
  /**
   * Retrieves a list of data objects from cache, given its cache key
   * 
   * @param key - the key, formatted in a particular way
   * @return List of T objects
   */
  @SuppressWarnings("unchecked")
  protected List<T> getList(String key)
  {
    CacheEh cache = getCache();
    List<T> tList = (List<T>) cache.silentGet(getCacheName(), key);
    if (null == tList) {
      return null;
    }

    // Callers get a read-only view, so they cannot change the list held in the cache.
    return Collections.unmodifiableList(tList);
  }

  /**
   * Puts a list of data objects into the cache
   * 
   * @param key - the key
   * @param tList - List of T objects
   */
  protected void putList(String key, List<T> tList)
  {
    if(tList != null) {
      // Each element is also cached under its own keys, so single lookups hit after a list load.
      for(T t : tList) {
        put(t);
      }
      CacheEh cache = getCache();
      cache.silentPut(getCacheName(), key, tList);
    }
  }

  /**
   * Removes a list of data objects from cache, given its cache key
   * 
   * @param key
   */
  protected void flushList(String key)
  {
    CacheEh cache = getCache();
    // Only the list entry is removed; its elements stay cached under their own keys.
    cache.silentFlush(getCacheName(), key);
  }

  /**
   * Gets the Id key for the object specified
   * 
   * @param t T - data object
   * @return List<String> - of keys for the cache
   */
  protected List<String> getKeys(T t)
  {
    final List<String> keys = new ArrayList<String>();

    // A null object or one without a set id yields an empty list, making put and flush do nothing.
    if(t != null) {
      Id tId = t.getId();
      if(tId != null && tId.isSet())
        keys.add(ID_KEY_PREFIX + tId.getExternalString());
    }

    return keys;
  }

  protected static final String ID_KEY_PREFIX = "id:";
}
