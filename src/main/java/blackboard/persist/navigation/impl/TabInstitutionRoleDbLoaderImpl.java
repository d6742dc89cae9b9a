package blackboard.persist.navigation.impl;

import blackboard.base.BbList;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.TabInstitutionRoleDbLoader;

import java.sql.Connection;

/**
 * Implementation of the TabInstitutionRoleDbLoader
 */
@Deprecated
public class TabInstitutionRoleDbLoaderImpl extends NewBaseDbLoader<TabInstitutionRole> implements TabInstitutionRoleDbLoader
  {

  /**
   * Loads a tab institution role by its id
   * 
   * @param id
   *          Id of the TabInstitutionRole to load
   * @return the tab institution role
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final TabInstitutionRole loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
    // A null connection lets loadObject obtain its own connection.
    return loadById(id, null);
    }

  /**
   * @param id
   *          Id of the TabInstitutionRole to load
   * @param con
   *          connection used for bulk processing, avoid opening new ones all the time
   * @return the tab institution role
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  @SuppressWarnings("unused")
  public final TabInstitutionRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
    // Create a cache key using the method signature and parameters
    CacheKey ck = new CacheKey("TabInstitutionRoleDbLoader", "loadById");
    // Keys are scoped to "TabInstitutionRoleDbLoader", so refreshCache clears them along with the
    // loadByTabId entries.
    ck.addParameter(id);

    CacheEh cache = _pm.getCache();

    // First check the cache to see if the object has already been loaded before hitting the db
    Object value = null;
    try
      {
      value = cache.getValue(ck);
      }
    catch (Exception e)
      {
      throw new PersistenceException("Error retrieving object from the cache", e);
      }

    // Only a non-null cached value is a hit; a miss falls through to the database.
    if (value != null)
      {
      return (TabInstitutionRole) value;
      }

    // It wasn't in the cache so load it from the database

    SimpleSelectQuery query = new SimpleSelectQuery(TabInstitutionRoleDbMap.MAP);
    query.addWhere("id", id);

    // An unknown id throws here, before anything is added to the cache.
    value = super.loadObject(query, con);

    // Now add it to the cache
    try
      {
      cache.addEntry(ck, value);
      }
    catch (Exception e)
      {
      throw new PersistenceException("Error adding object to cache.", e);
      }
    return (TabInstitutionRole) value;

    }

  /**
   * @see blackboard.persist.navigation.TabInstitutionRoleDbLoader#loadByTabId(Id)
   */
  @Override
  @SuppressWarnings("unused")
  public BbList<TabInstitutionRole> loadByTabId(Id id) throws KeyNotFoundException, PersistenceException
    {
    return loadByTabId(id, null);
    }

  /**
   * @see blackboard.persist.navigation.TabInstitutionRoleDbLoader#loadByTabId(Id, Connection)
   */
  @Override
  @SuppressWarnings("unused")
  public BbList<TabInstitutionRole> loadByTabId(Id id, Connection con) throws KeyNotFoundException,
                                                                      PersistenceException
    {
    // Create a cache key using the method signature and parameters
    CacheKey ck = new CacheKey("TabInstitutionRoleDbLoader", "loadByTabId");
    // The cached list is keyed by tab id alone, so a role change on that tab stays unseen until
    // refreshCache runs.
    ck.addParameter(id);

    CacheEh cache = _pm.getCache();

    // First check the cache to see if the object has already been loaded before hitting the db
    BbList<TabInstitutionRole> value = null;
    try
      {
      value = (BbList<TabInstitutionRole>) cache.getValue(ck);
      }
    catch (Exception e)
      {
      throw new PersistenceException("Error retrieving object from the cache", e);
      }

    if (value != null)
      {

      // The cached list is returned as is, so callers share one instance.
      return value;
      }

    // It wasn't in the cache so load it from the database

    SimpleSelectQuery query = new SimpleSelectQuery(TabInstitutionRoleDbMap.MAP);
    query.addWhere("TabId", id);

    // An empty result is still cached, so later calls hit the cache instead of repeating the
    // query.
    value = (BbList<TabInstitutionRole>) super.loadList(query, con);

    // Now add it to the cache

    try
      {
      cache.addEntry(ck, value);
      }
    catch (Exception e)
      {
      throw new PersistenceException("Error adding object to cache.", e);
      }

    return value;
    }

  /**
   * @see blackboard.persist.navigation.TabInstitutionRoleDbLoader#refreshCache()
   */
  @Override
  public void refreshCache()
    {
    // Clears all entries created by this loader's loadById and loadByTabId.
    FilterCacheByLoader filter = new FilterCacheByLoader("TabInstitutionRoleDbLoader");
    _pm.getCache().clear(filter);
    }

  /**
   * @see blackboard.persist.navigation.TabInstitutionRoleDbLoader#getCacheFileName()
   */
  @Override
  public String getCacheFileName()
    {
    return "tab_institution_role.db";
    }

  }
