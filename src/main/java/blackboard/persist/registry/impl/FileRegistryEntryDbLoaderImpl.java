/*
 * Reads file registry entries through FileRegistryEntryDbMap. It returns one entry by id or by key
 * and file, or all entries of one file wrapped in a Registry. Every call builds a fresh
 * SimpleSelectQuery, and nothing is cached. The one-argument forms pass a null Connection
 * unchanged to their Connection overloads, which hand it to loadObject or loadList.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.FileRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.FileRegistryEntryDbLoader;

import java.sql.Connection;

public class FileRegistryEntryDbLoaderImpl extends NewBaseDbLoader<FileRegistryEntry> implements FileRegistryEntryDbLoader
{
    /* (non-Javadoc)
     * @see blackboard.persist.registry.FileRegistryEntryDbLoader#loadById(blackboard.persist.Id)
     */
    public final FileRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
		// Null connection forwarded unchanged; this class never opens or releases one.
		return loadById(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.FileRegistryEntryDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
     */
    public final FileRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
		SimpleSelectQuery query = new SimpleSelectQuery(FileRegistryEntryDbMap.MAP);
		query.addWhere("id", id);
		return (FileRegistryEntry)super.loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.FileRegistryEntryDbLoader#loadByKeyAndFileId(java.lang.String, blackboard.persist.Id)
     */
    public final FileRegistryEntry loadByKeyAndFileId(String strKey, Id fileId) throws KeyNotFoundException, PersistenceException
    {
		return loadByKeyAndFileId(strKey, fileId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.FileRegistryEntryDbLoader#loadByKeyAndFileId(java.lang.String, blackboard.persist.Id, java.sql.Connection)
     */
    public final FileRegistryEntry loadByKeyAndFileId(String strKey, Id fileId, Connection con) throws KeyNotFoundException, PersistenceException
    {
		SimpleSelectQuery query = new SimpleSelectQuery(FileRegistryEntryDbMap.MAP);
		// Key and file id together narrow the query to the one entry that loadObject returns;
		// "Key" and "FileId" must match property names in FileRegistryEntryDbMap.
		query.addWhere("Key", strKey);
		query.addWhere("FileId", fileId);
		return (FileRegistryEntry)super.loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.FileRegistryEntryDbLoader#loadRegistryByFileId(blackboard.persist.Id)
     */
    public final Registry loadRegistryByFileId(Id fileId) throws KeyNotFoundException, PersistenceException
    {
		return loadRegistryByFileId(fileId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.FileRegistryEntryDbLoader#loadRegistryByFileId(blackboard.persist.Id, java.sql.Connection)
     */
    public final Registry loadRegistryByFileId(Id fileId, Connection con) throws KeyNotFoundException, PersistenceException
    {
		SimpleSelectQuery query = new SimpleSelectQuery(FileRegistryEntryDbMap.MAP);
		// Filters only on the file, so the new Registry wraps every entry of that file and is
		// rebuilt on each call.
		query.addWhere("FileId", fileId);
		return new Registry(super.loadList(query, con));
    }
}
