/*
 * Declares reads of system-wide registry entries by Id, by key, or as a whole Registry, each with
 * and without a caller's Connection. The Default constant is the factory for the bound
 * implementation. Among the registry loaders here it alone also extends CachingLoader.
 */
package blackboard.persist.registry;

import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.sql.Connection;

/**
 * Loader of AdminSystemRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface AdminSystemRegistryEntryDbLoader extends Loader, CachingLoader
{
  public static final String TYPE = "AdminSystemRegistryEntryDbLoader";

  /**
   * Built once, when the interface initializes, from the interface class and TYPE; callers go
   * through it instead of naming an implementation class.
   */
  public static final DbLoaderFactory<AdminSystemRegistryEntryDbLoader> Default = DbLoaderFactory.newInstance(AdminSystemRegistryEntryDbLoader.class, TYPE);

  public AdminSystemRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public AdminSystemRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * A key alone identifies a single entry here, with no course, file or forum scope.
   */
  public AdminSystemRegistryEntry loadByKey(String strKey) throws KeyNotFoundException, PersistenceException;
  public AdminSystemRegistryEntry loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes no key or scope and returns a Registry rather than one entry.
   */
  public Registry loadRegistry() throws KeyNotFoundException, PersistenceException;
  public Registry loadRegistry(Connection con) throws KeyNotFoundException, PersistenceException;
}
