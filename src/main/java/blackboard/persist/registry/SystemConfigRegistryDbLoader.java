/*
 * Declares the reads of SystemConfigRegistry records: one record by id, one by host name, or all
 * of them as a list. Each read comes in a pair, and the overload that takes a Connection lets the
 * read run on a connection the caller already holds. Callers reach the implementation through
 * Default, which the factory resolves from the TYPE string.
 */
package blackboard.persist.registry;

import blackboard.data.registry.SystemConfigRegistry;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import java.util.List;

/**
 * Loader of SystemConfigRegistry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface SystemConfigRegistryDbLoader extends Loader
{
  public static final String TYPE = "SystemConfigRegistryDbLoader";

  /**
   * Default is built once when the interface is initialised, from this interface's class and TYPE,
   * so both must match the binding.
   */
  public static final DbLoaderFactory<SystemConfigRegistryDbLoader> Default = DbLoaderFactory.newInstance(SystemConfigRegistryDbLoader.class, TYPE);

  public SystemConfigRegistry loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public SystemConfigRegistry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a single record for the host name; the declared KeyNotFoundException covers a host
   * with no record.
   */
  public SystemConfigRegistry loadByHostName(String hostName) throws KeyNotFoundException, PersistenceException;
  public SystemConfigRegistry loadByHostName(String hostName, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<SystemConfigRegistry> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<SystemConfigRegistry> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
}
