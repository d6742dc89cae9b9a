/*
 * Declares reads of per-application registry entries: one by Id, a List by key, or one by key plus
 * application name, each with a Connection overload. Default is the DbLoaderFactory for the
 * implementation bound under TYPE. The interface extends Loader only, not CachingLoader.
 */
package blackboard.persist.registry;

import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import java.util.List;

/**
 * Loader of ApplicationRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface ApplicationRegistryEntryDbLoader extends Loader
{
  public static final String TYPE = "ApplicationRegistryEntryDbLoader";

  /**
   * Built once, at interface initialization, from the interface class and TYPE.
   */
  public static final DbLoaderFactory<ApplicationRegistryEntryDbLoader> Default = DbLoaderFactory.newInstance(ApplicationRegistryEntryDbLoader.class, TYPE);

  public ApplicationRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ApplicationRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * A key alone returns a List, so several entries may share it; narrowing to one entry needs the
   * application as well, as in loadByKeyAndApplication.
   */
  public List<ApplicationRegistryEntry> loadByKey(String strKey) throws KeyNotFoundException, PersistenceException;
  public List<ApplicationRegistryEntry> loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The application is named by a String, not an Id, and the result is a single entry.
   */
  public ApplicationRegistryEntry loadByKeyAndApplication(String key, String application) throws KeyNotFoundException, PersistenceException;
  public ApplicationRegistryEntry loadByKeyAndApplication(String key, String application, Connection con) throws KeyNotFoundException, PersistenceException;
}
