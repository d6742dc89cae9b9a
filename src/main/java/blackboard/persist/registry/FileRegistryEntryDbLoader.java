/*
 * Declares reads of file-scoped registry entries: one by Id, one by key within a file, or a file's
 * whole Registry, each with a Connection overload. Default is the DbLoaderFactory for the
 * implementation bound under TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.registry.FileRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.sql.Connection;

/**
 * Loader of FileRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface FileRegistryEntryDbLoader extends Loader
{
  public static final String TYPE = "FileRegistryEntryDbLoader";

  /**
   * Built once, at interface initialization, from the interface class and TYPE.
   */
  public static final DbLoaderFactory<FileRegistryEntryDbLoader> Default = DbLoaderFactory.newInstance(FileRegistryEntryDbLoader.class, TYPE);

  public FileRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public FileRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The key is resolved within one file, so the file Id is needed alongside it.
   */
  public FileRegistryEntry loadByKeyAndFileId(String strKey, Id fileId) throws KeyNotFoundException, PersistenceException;
  public FileRegistryEntry loadByKeyAndFileId(String strKey, Id fileId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a Registry for one file rather than a list.
   */
  public Registry loadRegistryByFileId(Id fileId) throws KeyNotFoundException, PersistenceException;
  public Registry loadRegistryByFileId(Id fileId, Connection con) throws KeyNotFoundException, PersistenceException;
}
