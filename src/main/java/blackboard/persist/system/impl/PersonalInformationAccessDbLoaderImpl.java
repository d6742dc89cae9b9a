package blackboard.persist.system.impl;

import blackboard.data.system.PersonalInformationAccess;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.system.PersonalInformationAccessDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loader implementation for the PersonalInformationAccess object.
 * 
 * @see blackboard.data.system.PersonalInformationAccess
 * @see blackboard.persist.system.PersonalInformationAccessDbLoader
 */
public class PersonalInformationAccessDbLoaderImpl extends NewBaseDbLoader<PersonalInformationAccess>
    implements PersonalInformationAccessDbLoader 
{

  /**
   * Returns a list of all PersonalInformationAccess objects.
   * 
   * @return List of PersonalInformationAccess objects
   */
  @Override
  public List<PersonalInformationAccess> loadAll() throws KeyNotFoundException, PersistenceException 
  {
    // A null connection is passed on to loadAll(Connection), which hands it to the base loader
    // unchanged.
    return loadAll(null);
  }

  /**
   * Load a list of all PersonalInformationAccess objects.
   * 
   * @param con
   *          database connection
   * @return List of PersonalInformationAccess objects
   */
  @Override
  public List<PersonalInformationAccess> loadAll(Connection con)
      throws KeyNotFoundException, PersistenceException 
  {
    // Build the cache key and retrieve the entry
    CacheKey ck = new CacheKey(TYPE, "loadAll");
    // The cache is shared through the persistence manager; every key here is built with TYPE so
    // that refreshCache can clear only this loader's entries.
    CacheEh cache = _pm.getCache();

    Object value = null;
    try 
    {
      // The key for the full list has no parameters, so every call reads the same entry.
      value = cache.getValue(ck);
    } 
    catch (Exception e) 
    {
      // Unlike loadByColumnName, a cache read failure here is thrown as an unchecked exception,
      // not as PersistenceException.
      throw new PersistenceRuntimeException("Error retrieving entry from cache.", e);
    }

    // If the entry is in the cache, return it
    if (null != value) 
    {
      // The unchecked cast relies on anything stored under this key being the list of all rows.
      return (List<PersonalInformationAccess>)value;
    }

    // Else not in the cache. Load it
    SimpleSelectQuery query = new SimpleSelectQuery(PersonalInformationAccessDbMap.MAP);
    // The loaded list is not added to the cache here, so every miss queries the table again.
    return super.loadList(query, con);
  }

  /**
   * Loads a PersonalInformationAccess object by its column name.
   * 
   * @param colName
   *          the name of the column
   * @return PersonalInformationAccess object
   */
  @Override
  public PersonalInformationAccess loadByColumnName(String colName) throws KeyNotFoundException,
      PersistenceException 
  {
    // A null connection is passed through; the two-argument overload does the caching.
    return loadByColumnName(colName, null);
  }

  /**
   * Loads a PersonalInformationAccess object by its column name.
   * 
   * @param colName
   *          the name of the column
   * @param con
   *          database connection
   * @return PersonalInformationAccess object
   */
  @Override
  public PersonalInformationAccess loadByColumnName(String colName, Connection con)
      throws KeyNotFoundException, PersistenceException 
  {
    // Build the cache key and retrieve the entry
    CacheKey ck = new CacheKey(TYPE, "loadByColumnName");
    // The column name is part of the key, so each name gets its own cache entry, and a null name
    // still makes a key.
    ck.addParameter(colName);
    CacheEh cache = _pm.getCache();

    Object value = null;
    try 
    {
      value = cache.getValue(ck);
    } 
    catch (Exception e) 
    {
      // Cache read failures are wrapped in the checked PersistenceException.
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // If there is something in the cache return it, otherwise load it and cache it
    if (value != null) 
    {
      return (PersonalInformationAccess)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PersonalInformationAccessDbMap.MAP);
    // "Column Name" is the property name from PersonalInformationAccessDbMap, not the SQL column,
    // so it must match that mapping exactly.
    query.addWhere("Column Name", colName);
    // A missing row surfaces from the base loader before anything is cached.
    value = super.loadObject(query, con);

    try 
    {
      // The row is cached only after a successful load, so later calls with the same name skip the
      // database until refreshCache clears it.
      cache.addEntry(ck, value);
    } 
    catch (Exception e) 
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (PersonalInformationAccess)value;
  }

  /**
   * Flush all objects of this type from the cache
   * 
   */
  @Override
  public void refreshCache() 
  {
    // Clears only the entries whose keys were built with TYPE, which covers both loadAll and
    // loadByColumnName.
    FilterCacheByLoader filter = new FilterCacheByLoader(TYPE);
    _pm.getCache().clear(filter);
  }

  /**
   * Returns the cache file name
   * 
   * @return String representing the cache filename
   */
  @Override
  public String getCacheFileName() 
  {
    return "PersonalInformationAccess.db";
  }
}
