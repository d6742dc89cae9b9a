/*
 * Writes and deletes administration system registry rows through the shared system_info_registry
 * mapping. After each write it asks the persistence manager to refresh the loader registered as
 * AdminSystemRegistryEntryDbLoader, the name under which that loader caches its whole Registry.
 * Each method without a Connection borrows an administration connection, delegates to its
 * Connection overload, and releases the connection in a finally block. The refresh is requested
 * only after the statement returns; when doPersist or runQuery throws, the exception propagates
 * and no refresh is requested.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.AdminSystemRegistryEntryDbPersister;

import java.sql.Connection;

public class AdminSystemRegistryEntryDbPersisterImpl extends NewBaseDbPersister<AdminSystemRegistryEntry> implements AdminSystemRegistryEntryDbPersister
{
    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbPersister#persist(blackboard.data.registry.AdminSystemRegistryEntry)
     */
    public void persist(AdminSystemRegistryEntry target) throws ValidationException, PersistenceException
    {
        Connection con = null;
        try {
            // A ConnectionNotAvailableException is wrapped in PersistenceException; the release in
            // finally still runs, with con null in that case.
            con = ConnectionManager.getAdministrationConnection();
            persist(target, con);
        } catch (ConnectionNotAvailableException cna) {
            throw new PersistenceException(cna);
        } finally {
            ConnectionManager.releaseAdministrationConnection(con);
        }
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbPersister#persist(blackboard.data.registry.AdminSystemRegistryEntry, java.sql.Connection)
     */
    public void persist(AdminSystemRegistryEntry target, Connection con) throws ValidationException, PersistenceException
    {
		// notifyCache runs only if doPersist returned without throwing, so a failed insert or
		// update leaves the cached registry untouched.
		super.doPersist(AdminSystemRegistryEntryDbMap.MAP, target, con);
		notifyCache();
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbPersister#deleteById(blackboard.persist.Id)
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
    {
        Connection con = null;
        try {
            con = ConnectionManager.getAdministrationConnection();
            deleteById(id, con);
        } catch (ConnectionNotAvailableException cna) {
            throw new PersistenceException(cna);
        } finally {
            ConnectionManager.releaseAdministrationConnection(con);
        }
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
     */
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
		// Deletes by primary key with a plain delete built from the map, unlike the application
		// and course persisters, which delete by id through a DeleteProcedureQuery.
		SimpleDeleteQuery query = new SimpleDeleteQuery(AdminSystemRegistryEntryDbMap.MAP);
		query.addWhere("id", id);
		super.runQuery(query, con);
		notifyCache();
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbPersister#deleteByKey(java.lang.String)
     */
    public void deleteByKey(String strKey) throws KeyNotFoundException, PersistenceException
    {
        Connection con = null;
        try {
            con = ConnectionManager.getAdministrationConnection();
            deleteByKey(strKey, con);
        } catch (ConnectionNotAvailableException cna) {
            throw new PersistenceException(cna);
        } finally {
            ConnectionManager.releaseAdministrationConnection(con);
        }
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.AdminSystemRegistryEntryDbPersister#deleteByKey(java.lang.String, java.sql.Connection)
     */
    public void deleteByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException
    {
    	SimpleDeleteQuery query = new SimpleDeleteQuery(AdminSystemRegistryEntryDbMap.MAP);
		// Matches on the "Key" property alone, so every row carrying that key is deleted before
		// the loader refresh is requested.
		query.addWhere("Key", strKey);
		super.runQuery(query, con);
		notifyCache();
    }
    
	private void notifyCache() throws PersistenceException
	{
		// This string must stay equal to the name the loader uses in its CacheKey and
		// FilterCacheByLoader; it is the only link between a write here and the loader's cached
		// registry.
		_pm.refreshLoader("AdminSystemRegistryEntryDbLoader");
	}
    
    
}
