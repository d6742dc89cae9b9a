/*
 * Loads ModuleType rows from module_type and keeps results in the persistence manager's shared
 * cache, under keys tagged "ModuleTypeDbLoader". loadById, loadByExtRef and loadAll first look up
 * a CacheKey built from the loader name, the method name and any argument. A hit is returned
 * directly; on a miss the method queries through ModuleTypeDbMap.MAP and stores the result.
 * loadAll also seeds the per-id and per-ext-ref entries for each type it loads, so later single
 * lookups can skip the database. refreshCache clears every entry tagged with the loader name, and
 * loadByPluginId does not touch the cache.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.ModuleType;
import blackboard.portal.persist.ModuleTypeDbLoader;

import java.sql.Connection;
import java.util.List;

public class ModuleTypeDbLoaderImpl extends NewBaseDbLoader<ModuleType> implements ModuleTypeDbLoader
{
  public ModuleTypeDbLoaderImpl()
  {
  }

  /**
   * @see blackboard.portal.persist.ModuleTypeDbLoader#loadByExtRef(String)
   */
  public final ModuleType loadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException
  {
    return loadByExtRef(extRef, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleTypeDbLoader#loadByExtRef(String, java.sql.Connection)
   */
  public final ModuleType loadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The loader name must stay "ModuleTypeDbLoader" to match the filter in refreshCache. The
    // method name must match the key loadAll writes, or those entries would never be found or
    // cleared.
    CacheKey ck = new CacheKey("ModuleTypeDbLoader", "loadByExtRef");

    ck.addParameter(extRef);

    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      // A cache failure is rethrown as PersistenceException rather than falling back to a database
      // query.
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // Null counts as a miss; a non-null value is cast as the ModuleType stored here or by loadAll.
    if (value != null)
    {
      return (ModuleType) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(ModuleTypeDbMap.MAP);

    query.addWhere("ExtRef", extRef);

    value = super.loadObject(query, con);

    try
    {
      // The entry is stored only after the query returns. If loadObject throws, nothing is cached
      // for this ext ref.
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (ModuleType) value;
  }

  /**
   * @see blackboard.portal.persist.ModuleTypeDbLoader#loadById(blackboard.persist.Id)
   */
  public final ModuleType loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleTypeDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  public final ModuleType loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("ModuleTypeDbLoader", "loadById");

    // The id is the only key parameter, so it must match the parameter loadAll adds for its per-id
    // entries.
    ck.addParameter(id);

    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return (ModuleType) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(ModuleTypeDbMap.MAP);

    query.addWhere("id", id);

    value = super.loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (ModuleType) value;
  }
  
  /**
   * @see blackboard.portal.persist.ModuleTypeDbLoader#loadByPluginId(blackboard.persist.Id, java.sql.Connection)
   */
  public final List<ModuleType> loadByPluginId(Id pluginId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Plug-in lookups skip the cache, so each call queries the database.
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleTypeDbMap.MAP);
    
    query.addWhere("PlugInId", pluginId);
    
    List<ModuleType> list = (List<ModuleType>) super.loadList(query, con);
    
    return list;
  }

  /**
   * @see blackboard.portal.persist.ModuleTypeDbLoader#loadAll()
   */
  public final List<ModuleType> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /**
   * @see blackboard.portal.persist.ModuleTypeDbLoader#loadAll(java.sql.Connection)
   */
  public final List<ModuleType> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The key has no parameters, so there is a single cached list shared by all callers.
    CacheKey ck = new CacheKey("ModuleTypeDbLoader", "loadAll");

    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return (List<ModuleType>) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(ModuleTypeDbMap.MAP);

    // Sorting on the mapped Title property gives the cached list its order by title.
    query.addOrderBy("Title");

    List<ModuleType> lst = (List<ModuleType>) super.loadList(query, con);

    try
    {
      // The list is cached before the per-item entries. If an item entry then fails, the list
      // entry remains cached and the exception still reaches the caller.
      cache.addEntry(ck, lst);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    // Pre-fills the single-object keys. For example, a type with ext ref X is stored under
    // (loadById, its id) and (loadByExtRef, X), the same keys those methods build, so they hit
    // without a query.
    for (int i = 0; i < lst.size(); i++)
    {
      ModuleType mt = ((ModuleType) lst.get(i));

      CacheKey keyById = new CacheKey("ModuleTypeDbLoader", "loadById");

      keyById.addParameter(mt.getId());

      try
      {
        cache.addEntry(keyById, mt);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      CacheKey keyByExtRef = new CacheKey("ModuleTypeDbLoader", "loadByExtRef");

      keyByExtRef.addParameter(mt.getExtRef());

      try
      {
        cache.addEntry(keyByExtRef, mt);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }

    return lst;
  }

  /**
   * Clears all cache entries created by this loader.
   */
  public void refreshCache()
  {
    // The filter matches every key with the loader name "ModuleTypeDbLoader", clearing entries
    // from all three cached methods in one call.
    FilterCacheByLoader filter = new FilterCacheByLoader("ModuleTypeDbLoader");
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "module_type.db";
  }

}
