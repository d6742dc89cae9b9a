/*
 * Loads system registry entries from system_registry and caches the whole set as one Registry.
 * loadRegistry reads the cache under a fixed key, queries the database only on a miss, and stores
 * the result. loadByKey looks a key up in that Registry rather than querying by key. refreshCache
 * clears the loader's cached entries, so the next loadRegistry reloads from the table.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.Registry;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;

import java.sql.Connection;

/**
 * Data loader implementation for blackboard.data.registry.SystemRegistryEntry
 */

public class SystemRegistryEntryDbLoaderImpl extends NewBaseDbLoader<SystemRegistryEntry> implements SystemRegistryEntryDbLoader
{
  /**
   * @see blackboard.persist.registry.SystemRegistryEntryDbLoader#loadById(blackboard.persist.Id)
   */
  public final SystemRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * @see blackboard.persist.registry.SystemRegistryEntryDbLoader#loadById(blackboard.persist.Id, Connection)
   */
  public final SystemRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRegistryEntryDbMap.MAP);
    query.addWhere("id", id);
    // This lookup always queries the database, unlike loadByKey.
    return super.loadObject(query, con);
  }

  /**
   * @see blackboard.persist.registry.SystemRegistryEntryDbLoader#loadByKey(java.lang.String)
   */
  public final SystemRegistryEntry loadByKey(String strKey) throws KeyNotFoundException, PersistenceException
  {
    return loadByKey(strKey, null);
  }
	
  /**
   * @see blackboard.persist.registry.SystemRegistryEntryDbLoader#loadByKey(java.lang.String, Connection)
   */
  public final SystemRegistryEntry loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Goes through the cached Registry, so a key is found only if it was present when that
    // Registry was loaded; later changes show up after refreshCache.
    Registry sysReg = loadRegistry(con);
    SystemRegistryEntry value = (SystemRegistryEntry)sysReg.getEntry(strKey);
    // A missing key raises KeyNotFoundException naming the key rather than returning null.
    if (value != null)
      return value;
    else
      throw new KeyNotFoundException("System Registry Entry not found for key: " + strKey);
  }

  /**
   * @see blackboard.persist.registry.SystemRegistryEntryDbLoader#loadRegistry()
   */
  public final Registry loadRegistry() throws KeyNotFoundException, PersistenceException
  {
    return loadRegistry(null);
  }
 
  /**
   * @see blackboard.persist.registry.SystemRegistryEntryDbLoader#loadRegistry(Connection)
   */
  public final Registry loadRegistry(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The key is the same on every call and ignores the connection, so all callers share one
    // cached Registry.
    CacheKey ck = new CacheKey("SystemRegistryEntryDbLoader", "loadRegistry");
    CacheEh cache = _pm.getCache();
    Object value = null;

    try 
    {
      value=cache.getValue(ck);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // A null from the cache counts as a miss and falls through to the database query.
    if (value!=null)
    {
      return (Registry) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(SystemRegistryEntryDbMap.MAP);
    // With no where clause, every row of system_registry is loaded and wrapped in a single
    // Registry.
    value = new Registry(super.loadList(query, con));

    try 
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      // A failure to cache turns into PersistenceException, so the Registry just loaded is not
      // returned.
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return (Registry) value;
  }
  
  /**
   * @see blackboard.persist.DbLoader#refreshCache()
   */
  public void refreshCache()
  {
    // The filter uses the same loader name as the CacheKey built in loadRegistry.
    FilterCacheByLoader filter = new FilterCacheByLoader("SystemRegistryEntryDbLoader");
    _pm.getCache().clear(filter);
  }
  
  /**
   * @see blackboard.persist.BaseDbLoader#getCacheFileName()
   */
  public String getCacheFileName()
  {
    return "system_registry.db";
  }  
}
