/*
 * Declares writes of system-wide registry entries: saving one, and deleting by Id or by key
 * string, each with and without a caller's Connection. Default is a DbPersisterFactory built from
 * the interface class and TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.sql.Connection;

/**
 * Persister of AdminSystemRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface AdminSystemRegistryEntryDbPersister extends Persister
{
  public static final String TYPE = "AdminSystemRegistryEntryDbPersister";

  /**
   * Created once, when the interface initializes, and shared by every caller that reaches the
   * persister through it.
   */
  public static final DbPersisterFactory<AdminSystemRegistryEntryDbPersister> Default = DbPersisterFactory.newInstance(AdminSystemRegistryEntryDbPersister.class, TYPE);

  public void persist(AdminSystemRegistryEntry target) throws ValidationException, PersistenceException;
  public void persist(AdminSystemRegistryEntry target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Deletes by key string alone, with no scope argument, the same lookup the loader's loadByKey
   * uses.
   */
  public void deleteByKey(String strKey) throws KeyNotFoundException, PersistenceException;
  public void deleteByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException;
}
