/*
 * Reads application registry entries from the forum_registry mapping with uncached queries built
 * from ApplicationRegistryEntryDbMap. Each one-argument form passes a null Connection to its
 * Connection overload, which hands it unchanged to loadObject or loadList. Unlike the system
 * registry loader, none of these methods acquire or release a connection themselves. Lookups by
 * id, or by key plus application, return one entry, while a lookup by key alone returns a list.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.ApplicationRegistryEntryDbLoader;

import java.sql.Connection;
import java.util.List;

public class ApplicationRegistryEntryDbLoaderImpl extends NewBaseDbLoader<ApplicationRegistryEntry> implements ApplicationRegistryEntryDbLoader
{
    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbLoader#loadById(blackboard.persist.Id)
     */
    public final ApplicationRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
		// The null connection is forwarded as is; this class never opens or releases one.
		return loadById(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
     */
    public final ApplicationRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
		SimpleSelectQuery query = new SimpleSelectQuery(ApplicationRegistryEntryDbMap.MAP);
		query.addWhere("id", id);
		return (ApplicationRegistryEntry)super.loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbLoader#loadByKey(java.lang.String)
     */
    public final List<ApplicationRegistryEntry> loadByKey(String strKey) throws KeyNotFoundException, PersistenceException
    {
        // Same null-connection forwarding as the other one-argument forms.
        return loadByKey(strKey, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbLoader#loadByKey(java.lang.String, java.sql.Connection)
     */
    public final List<ApplicationRegistryEntry> loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException
    {
		SimpleSelectQuery query = new SimpleSelectQuery(ApplicationRegistryEntryDbMap.MAP);
		query.addWhere("Key", strKey);
		// Filters on key alone, so every row carrying that key is returned whatever its
		// application; loadList is used so that several matches are allowed.
		return super.loadList(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbLoader#loadByKeyAndApplication(java.lang.String, java.lang.String)
     */
    public ApplicationRegistryEntry loadByKeyAndApplication(String key, String application) throws KeyNotFoundException, PersistenceException
    {
		// Null connection forwarded unchanged to the three-argument form.
		return loadByKeyAndApplication(key, application, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.ApplicationRegistryEntryDbLoader#loadByKeyAndApplication(java.lang.String, java.lang.String, java.sql.Connection)
     */
    public ApplicationRegistryEntry loadByKeyAndApplication(String key, String application, Connection con) throws KeyNotFoundException, PersistenceException
    {
		SimpleSelectQuery query = new SimpleSelectQuery(ApplicationRegistryEntryDbMap.MAP);
		// Both conditions go into one query, narrowing it to the entry for this application and
		// key, which loadObject returns as a single object.
		query.addWhere("Application", application);
		query.addWhere("Key", key);
		return (ApplicationRegistryEntry)super.loadObject(query, con);
    }
}
