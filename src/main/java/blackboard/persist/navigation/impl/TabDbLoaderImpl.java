package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.navigation.TabDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Implementation of the TabDbLoader
 */
@Deprecated
public class TabDbLoaderImpl extends NewBaseDbLoader<Tab> implements TabDbLoader
  {

  /**
   * Loads a tab by its id
   * 
   * @param id
   *          Id of the tab to load
   * @return the tab
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public Tab loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
    // A null connection is passed on to loadObject, which then obtains its own connection.
    return loadById(id, null);
    }

  /**
   * @param id id of the tab to load
   * @param con connection if user were performing a bulk operation to speed things by avoiding
   *          opening multiple connections while holding others open.
   * @return the tab
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  @SuppressWarnings("unused")
  public Tab loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
    // Create a cache key using the method signature and parameters
    CacheKey ck = new CacheKey("TabDbLoader", "loadById");
    // The id is part of the key, so each tab is cached under its own entry; loadAll also writes
    // entries under this same key shape.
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
      // A cache failure is raised as an error instead of falling through to the database.
      throw new PersistenceException("Error retrieving object from the cache", e);
      }

    // Only a non-null cached value counts as a hit, so a cached null would cause a fresh database
    // load every time.
    if (value != null)
      return (Tab) value;

    // It wasn't in the cache so load it from the database

    SimpleSelectQuery query = new SimpleSelectQuery(TabDbMap.MAP);
    query.addWhere("id", id);

    // A missing row surfaces here as KeyNotFoundException, so nothing is added to the cache for an
    // unknown id.
    value = super.loadObject(query, con);

    // Now add it to the cache
    try
      {
      // The entry stays until refreshCache clears this loader's keys; changes made directly in the
      // database are not seen before then.
      cache.addEntry(ck, value);
      }
    catch (Exception e)
      {
      throw new PersistenceException("Error adding object to cache.", e);
      }

    return (Tab) value;
    }

  @Override
  @SuppressWarnings("unused")
  public Tab loadByNavigationItem(String handle) throws KeyNotFoundException, PersistenceException
    {
    return loadByNavigationItem(handle, null);
    }

  @Override
  @SuppressWarnings("unused")
  public Tab loadByNavigationItem(String handle, Connection con) throws KeyNotFoundException, PersistenceException
    {
    // Create a cache key using the method signature and parameters
    CacheKey ck = new CacheKey("TabDbLoader", "loadByNavigationItem");
    ck.addParameter(handle);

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

    if (value != null)
      return (Tab) value;

    // It wasn't in the cache so load it from the database

    SimpleSelectQuery query = new SimpleSelectQuery(TabDbMap.MAP);
    // Matches on the internal_handle column through the NavigationItemHandle mapping in TabDbMap.
    query.addWhere("NavigationItemHandle", handle);

    value = super.loadObject(query, con);

    // Now add it to the cache
    try
      {
      // A tab cached here is not stored under its loadById key, so the two lookups can hold
      // separate copies.
      cache.addEntry(ck, value);
      }
    catch (Exception e)
      {
      throw new PersistenceException("Error adding object to cache.", e);
      }

    return (Tab) value;
    }

  /**
   * @see blackboard.persist.navigation.TabDbLoader#loadAll()
   */
  @Override
  @SuppressWarnings("unchecked")
  public List<Tab> loadAll() throws KeyNotFoundException, PersistenceException
    {
    return loadAll(null);
    }

  /**
   * @param con connection if user were performing a bulk operation to speed things by avoiding
   *          opening multiple connections while holding others open.
   * @return the tabs
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  @SuppressWarnings("unused")
  public List<Tab> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
    {
    // Create a cache key using the method signature and parameters
    CacheKey ck = new CacheKey("TabDbLoader", "loadAll");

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

    if (value != null)
      {
      // The cached list instance itself is returned, so a caller that changes it changes what
      // later callers receive.
      return (List<Tab>) value;
      }

    // It wasn't in the cache so load it from the database

    SimpleSelectQuery query = new SimpleSelectQuery(TabDbMap.MAP);
    // Ordering by Position fixes the list order, and that order is what is cached.
    query.addOrderBy("Position");

    // Load the full list
    List<Tab> lst = (List<Tab>) super.loadList(query, con);

    // Now add full list to the cache
    try
      {
      // The list is cached before the per-id entries; if one of the later adds fails, the list
      // stays cached but some ids do not.
      cache.addEntry(ck, lst);
      }
    catch (Exception e)
      {
      throw new PersistenceException("Error adding object to cache.", e);
      }

    // Seeds the loadById entries so that follow-up lookups by id hit the cache; the key must match
    // the one built in loadById exactly.
    for (int i = 0; i < lst.size(); i++)
      {
      Tab t = (Tab) lst.get(i);

      // Now add each cache to the primary loadById() query
      CacheKey keyById = new CacheKey("TabDbLoader", "loadById");
      keyById.addParameter(t.getId());

      try
        {
        cache.addEntry(keyById, t);
        }
      catch (Exception e)
        {
        throw new PersistenceException("Error adding object to cache.", e);
        }
      }

    return lst;
    }


  /**
   * Loads the tabs the given user may view, ordered by position.
   *
   * @param userId id of the user
   * @return the tabs
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  @SuppressWarnings("unchecked")
  public List<Tab> loadAllForUser(Id userId) throws KeyNotFoundException, PersistenceException
    {
    // This query bypasses the cache, so every call reads the database and sees role or entitlement
    // changes at once.
    LoadForUserQuery query = new LoadForUserQuery(userId);

    // Load the full list
    return super.loadList(query, null);
    }

  /**
   * @see blackboard.persist.navigation.TabDbLoader#refreshCache()
   */
  @Override
  public void refreshCache()
    {
    FilterCacheByLoader filter = new FilterCacheByLoader("TabDbLoader");
    // Clears every entry keyed under "TabDbLoader", which covers loadById, loadByNavigationItem
    // and loadAll.
    _pm.getCache().clear(filter);
    }

  /**
   * @see blackboard.persist.navigation.TabDbLoader#getCacheFileName()
   */
  @Override
  public String getCacheFileName()
    {
    return "tab.db";
    }

  // QUERY

  private static class LoadForUserQuery extends UnmarshallSelectQuery
  {

  Id _userId;

  LoadForUserQuery(Id userId)
    {
    _userId = userId;
    }

  @Override
  protected DbUnmarshaller createUnmarshaller()
    {
    return new DbBbObjectMapUnmarshaller(TabDbMap.MAP, "t");
    }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
    {
    // A tab is returned only when one of the user's domains grants the tab, through a role holding
    // the view-tabs entitlement.
    final String sqlMsSql = "select %s from tab t " +
                             " where t.pk1 in ( select dt.tab_pk1 " +
                                           "from domain_tab_vw dt, user_domain_vw ud, system_roles_entitlement sre " +
                                              " where dt.domain_pk1 = ud.domain_pk1 " +
                                                  "and ud.user_pk1 = ? " +
                                                  " and ud.system_role = sre.system_role " +
                                                  "and sre.entitlement_uid = ? ) " +
                             "order by t.position";


   // The %s is filled with the column list qualified by alias "t", matching the unmarshaller built
   // in createUnmarshaller.
   final String sql = String.format(
       sqlMsSql,
       TabDbMap.MAP.getSelectColumnListSql("t"));

    PreparedStatement stmt = con.prepareStatement(sql);
    // Parameter order must follow the placeholders: 1 is the user, 2 is the entitlement uid.
    Bb5Util.setId(stmt, 1, _userId);
    DbUtil.setString(stmt, 2, "system.portaloptions.managetabs.VIEW");

    return stmt;
    }

  }
  }
