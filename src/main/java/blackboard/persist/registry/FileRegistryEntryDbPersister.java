/*
 * Declares writes of file-scoped registry entries: save, delete by Id, and delete by key within a
 * file, each with and without a caller's Connection. Default is the DbPersisterFactory for the
 * implementation bound under TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.sql.Connection;

/**
 * Persister of FileRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface FileRegistryEntryDbPersister extends Persister
{
  public static final String TYPE = "FileRegistryEntryDbPersister";

  /**
   * Created once, when the interface initializes, from the interface class and TYPE.
   */
  public static final DbPersisterFactory<FileRegistryEntryDbPersister> Default = DbPersisterFactory.newInstance(FileRegistryEntryDbPersister.class, TYPE);

  public void persist(FileRegistryEntry target) throws ValidationException, PersistenceException;
  public void persist(FileRegistryEntry target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Deletes the entry for one key within one file, matching the loader's loadByKeyAndFileId pair.
   */
  public void deleteByKeyAndFileId(String strKey, Id fileId) throws KeyNotFoundException, PersistenceException;
  public void deleteByKeyAndFileId(String strKey, Id fileId, Connection con) throws KeyNotFoundException, PersistenceException;
}
