/*
 * Declares the writes of system-wide registry entries: persist saves an entry, and entries can be
 * deleted either by id or by their string key. Every method comes in a pair, and the overload with
 * a Connection lets the write join the caller's connection. The implementation is obtained through
 * Default, which the factory resolves from TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.sql.Connection;

/**
 * Persister of SystemRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface SystemRegistryEntryDbPersister extends Persister
{
  public static final String TYPE = "SystemRegistryEntryDbPersister";

  public static final DbPersisterFactory<SystemRegistryEntryDbPersister> Default = DbPersisterFactory.newInstance(SystemRegistryEntryDbPersister.class, TYPE);

  public void persist(SystemRegistryEntry target) throws ValidationException, PersistenceException;
  public void persist(SystemRegistryEntry target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Deletes by string key rather than by id, for callers that know only the key; the declared
   * KeyNotFoundException covers a key with no entry.
   */
  public void deleteByKey(String strKey) throws KeyNotFoundException, PersistenceException;
  public void deleteByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException;
}
