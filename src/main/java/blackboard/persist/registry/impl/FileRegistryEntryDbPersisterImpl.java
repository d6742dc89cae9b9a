/*
 * Writes and deletes file registry rows by handing queries built on FileRegistryEntryDbMap.MAP to
 * the base persister. Each overload without a connection forwards null and leaves the choice of
 * connection to the base class. Deletion works in one of two ways: by id through a delete
 * procedure query, or by key and file id through a plain delete with two where clauses.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.FileRegistryEntryDbPersister;

import java.sql.Connection;

/**
 * Data persistence helper class for blackboard.data.registry.FileRegistryEntry
 */
public class FileRegistryEntryDbPersisterImpl extends NewBaseDbPersister<FileRegistryEntry> implements FileRegistryEntryDbPersister
{
   
  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.BbObject)
   */
  @Override
  public void persist(FileRegistryEntry target) throws ValidationException, PersistenceException
  {
    // Forwards a null connection; nothing is opened here.
    persist(target, null);
  }

  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.BbObject, Connection)
   */
  @Override
  public void persist(FileRegistryEntry target, Connection con) throws ValidationException, PersistenceException
  {
    // Any validation happens in doPersist; this class adds no checks of its own before writing.
    super.doPersist(FileRegistryEntryDbMap.MAP, target, con);
  }

  /**
   * @see blackboard.persist.registry.FileRegistryEntryDbPersister#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * @see blackboard.persist.registry.FileRegistryEntryDbPersister#deleteById(blackboard.persist.Id, Connection)
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(FileRegistryEntryDbMap.MAP);
    // The parameter name "id" matches the id property that FileRegistryEntryDbMap maps to pk1.
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  /**
   * @see blackboard.persist.registry.FileRegistryEntryDbPersister#deleteByKeyAndFileId(java.lang.String, blackboard.persist.Id)
   */
  @Override
  public void deleteByKeyAndFileId(String strKey, Id fileId) throws KeyNotFoundException, PersistenceException
  {
    deleteByKeyAndFileId(strKey, fileId, null);
  }

  /**
   * @see blackboard.persist.registry.FileRegistryEntryDbPersister#deleteByKeyAndFileId(java.lang.String, blackboard.persist.Id, Connection)
   */
  @Override
  public void deleteByKeyAndFileId(String strKey, Id fileId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(FileRegistryEntryDbMap.MAP);
    // Both where names must match properties registered in FileRegistryEntryDbMap; together they
    // narrow the delete to one key on one file.
    query.addWhere("Key", strKey);
    query.addWhere("FileId", fileId);
    super.runQuery(query, con);
  }
}
