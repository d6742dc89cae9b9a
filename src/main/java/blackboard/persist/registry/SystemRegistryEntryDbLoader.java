/*
 * Declares the reads of system-wide registry entries: one entry by id or by its string key, or
 * every entry gathered into a single Registry. The interface also extends CachingLoader, so
 * implementations join the loader caching of the persistence layer. Each method has a twin that
 * accepts a Connection for use inside a connection the caller holds.
 */
package blackboard.persist.registry;

import blackboard.data.registry.Registry;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.sql.Connection;

/**
 * Loader of SystemRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface SystemRegistryEntryDbLoader extends Loader, CachingLoader
{
  public static final String TYPE = "SystemRegistryEntryDbLoader";

  public static final DbLoaderFactory<SystemRegistryEntryDbLoader> Default = DbLoaderFactory.newInstance(SystemRegistryEntryDbLoader.class, TYPE);

  public SystemRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public SystemRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The key returns a single entry, so among system entries a key picks out at most one record.
   */
  public SystemRegistryEntry loadByKey(String strKey) throws KeyNotFoundException, PersistenceException;
  public SystemRegistryEntry loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns the entries as one Registry, the holder whose entries() collection the XML persister
   * walks, rather than as a list.
   */
  public Registry loadRegistry() throws KeyNotFoundException, PersistenceException;
  public Registry loadRegistry(Connection con) throws KeyNotFoundException, PersistenceException;
}
