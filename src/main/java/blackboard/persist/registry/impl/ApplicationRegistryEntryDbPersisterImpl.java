/*
 * Inserts, updates and deletes application registry rows through ApplicationRegistryEntryDbMap,
 * and requests no cache refresh; the application loader caches nothing either. Each overload
 * without a Connection forwards null to its Connection overload, which passes it unchanged to
 * doPersist or runQuery. Deletion by id goes through a DeleteProcedureQuery with a parameter.
 * Deletion by key and application goes through a SimpleDeleteQuery with two where conditions.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.ApplicationRegistryEntryDbPersister;

import java.sql.Connection;

public class ApplicationRegistryEntryDbPersisterImpl extends NewBaseDbPersister<ApplicationRegistryEntry> implements ApplicationRegistryEntryDbPersister
{
    /**
     * Application entries share forum_registry with the forum entries, whose forum_registry_cr
     * takes the forum's columns; so these are inserted by a plain insert.
     */
    public ApplicationRegistryEntryDbPersisterImpl()
    {
        super(false);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbPersister#persist(blackboard.data.registry.ApplicationRegistryEntry)
     */
    public void persist(ApplicationRegistryEntry target) throws ValidationException, PersistenceException
    {
        // Null connection handed on unchanged to doPersist.
        persist(target, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbPersister#persist(blackboard.data.registry.ApplicationRegistryEntry, java.sql.Connection)
     */
    public void persist(ApplicationRegistryEntry target, Connection con) throws ValidationException, PersistenceException
    {
		// No cache notification follows, unlike the system registry persister, so any cached copy
		// of these entries elsewhere is not told about the write.
		super.doPersist(ApplicationRegistryEntryDbMap.MAP, target, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbPersister#deleteById(blackboard.persist.Id)
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
    {
        deleteById(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
     */
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
		// The id goes in as a procedure parameter through addParameter, not as a where condition
		// as in the key-based delete below.
		DeleteProcedureQuery query = new DeleteProcedureQuery(ApplicationRegistryEntryDbMap.MAP);
		query.addParameter("id", id);
		super.runQuery(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbPersister#deleteByKeyAndApplication(java.lang.String, java.lang.String)
     */
    public void deleteByKeyAndApplication(String strKey, String iApplication) throws KeyNotFoundException, PersistenceException
    {
		deleteByKeyAndApplication(strKey, iApplication, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbPersister#deleteByKeyAndApplication(java.lang.String, java.lang.String, java.sql.Connection)
     */
    public void deleteByKeyAndApplication(String strKey, String iApplication, Connection con) throws KeyNotFoundException, PersistenceException
    {
		// Key and application are both required conditions, so only this application's entry is
		// deleted; entries of other applications under the same key remain.
		SimpleDeleteQuery query = new SimpleDeleteQuery(ApplicationRegistryEntryDbMap.MAP);
		query.addWhere("Key", strKey);
		query.addWhere("Application", iApplication);
		super.runQuery(query, con);
    }
}
