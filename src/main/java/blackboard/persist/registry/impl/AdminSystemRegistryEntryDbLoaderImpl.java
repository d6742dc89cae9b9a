/*
 * Loads administration system registry entries from the system_info_registry mapping. It can read
 * one row by id, or the whole table wrapped in a Registry that is stored in the persistence
 * manager's cache under a fixed key. Lookups by key go through that cached Registry, so after the
 * first load they run no query until the cache entry is cleared. Each method without a Connection
 * borrows an administration connection, delegates to its Connection overload, and releases the
 * connection in a finally block. refreshCache clears entries by this loader's name, the same name
 * the system registry persister passes when it asks for a refresh.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.AdminSystemRegistryEntryDbLoader;

import java.sql.Connection;

public class AdminSystemRegistryEntryDbLoaderImpl extends NewBaseDbLoader<AdminSystemRegistryEntry> implements AdminSystemRegistryEntryDbLoader
{
    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbLoader#loadById(blackboard.persist.Id)
     */
    public final AdminSystemRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        Connection con = null;
        try {
            // A ConnectionNotAvailableException from here is wrapped as a PersistenceException,
            // and the finally block still runs with con left null.
            con = ConnectionManager.getAdministrationConnection();
            return loadById(id, con);
        } catch (ConnectionNotAvailableException cna) {
            throw new PersistenceException(cna);
        } finally {
            ConnectionManager.releaseAdministrationConnection(con);
        }
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
     */
    public final AdminSystemRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
		// Reads straight from the database by primary key and does not consult the cached
		// Registry, so it sees the row as currently stored.
		SimpleSelectQuery query = new SimpleSelectQuery(AdminSystemRegistryEntryDbMap.MAP);
		query.addWhere("id", id);
		return (AdminSystemRegistryEntry)super.loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbLoader#loadByKey(java.lang.String)
     */
    public final AdminSystemRegistryEntry loadByKey(String strKey) throws KeyNotFoundException, PersistenceException
    {
        Connection con = null;
        try {
            con = ConnectionManager.getAdministrationConnection();
            return loadByKey(strKey, con);
        } catch (ConnectionNotAvailableException cna) {
            throw new PersistenceException(cna);
        } finally {
            ConnectionManager.releaseAdministrationConnection(con);
        }
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbLoader#loadByKey(java.lang.String, java.sql.Connection)
     */
    public final AdminSystemRegistryEntry loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException
    {
    	// Resolves the key against the whole cached Registry rather than querying by key; on a
    	// cold cache the first call loads every row of the table.
    	Registry sysReg = loadRegistry(con);
    	AdminSystemRegistryEntry value = (AdminSystemRegistryEntry)sysReg.getEntry(strKey);
    	// A null from getEntry, meaning the key is unknown, becomes a KeyNotFoundException naming
    	// the key, so callers never receive null.
    	if(value != null) return value;
    	else throw new KeyNotFoundException("System Registry Entry not found for key: " + strKey);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbLoader#loadRegistry()
     */
    public final Registry loadRegistry() throws KeyNotFoundException, PersistenceException
    {
        Connection con = null;
        try {
            con = ConnectionManager.getAdministrationConnection();
            return loadRegistry(con);
        } catch (ConnectionNotAvailableException cna) {
            throw new PersistenceException(cna);
        } finally {
            ConnectionManager.releaseAdministrationConnection(con);
        }
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbLoader#loadRegistry(java.sql.Connection)
     */
    public final Registry loadRegistry(Connection con) throws KeyNotFoundException, PersistenceException
    {
    	// Create a cache key for the cache
		CacheKey ck = new CacheKey("AdminSystemRegistryEntryDbLoader", "loadRegistry");

		// Get the cache from the persistence manager
		CacheEh cache = _pm.getCache();

		// Try and load the object from the cache
		Object value = null;
		// A failure while reading the cache aborts the load with a PersistenceException instead of
		// falling back to the database.
		try
		{
			value = (Object)cache.getValue(ck);
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error retrieving object from the cache", e);
		}

		// Return the cached registry if present, otherwise load from the database
		if (value != null)
	    {
			// A null from the cache counts as a miss, so only a non-null object is a hit; it is
			// cast back to the Registry stored further down.
			return (Registry)value;
	    }

		// Load the registry entries into the registry container
		SimpleSelectQuery query = new SimpleSelectQuery(AdminSystemRegistryEntryDbMap.MAP);
		// The query has no where condition, so the Registry holds every row of
		// system_info_registry.
		value = new Registry(loadList(query, con));

		// Add the registry to the cache
		try
		{
			// Stored under the same key that was read above, so later calls return this instance;
			// if the store fails, the freshly loaded registry is discarded and a
			// PersistenceException is thrown.
			cache.addEntry(ck, value);
		}
		catch (Exception e)
		{
			throw new PersistenceException("Error adding object to cache.", e);
		}

		return (Registry)value;
    }

	/**
	 * Clears by loader name rather than by the single CacheKey, so every cache entry tagged
	 * "AdminSystemRegistryEntryDbLoader" is dropped, including the registry stored by
	 * loadRegistry.
	 */
	public void refreshCache()
	{
		// Clear the entries cached by this loader
		FilterCacheByLoader filter = new FilterCacheByLoader("AdminSystemRegistryEntryDbLoader");
		_pm.getCache().clear(filter);
	}

	public String getCacheFileName()
	{
		// Fixed name returned for this loader's cache file.
		return "admin_system_registry.db";
	}
}
