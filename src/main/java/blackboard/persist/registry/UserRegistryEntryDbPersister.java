/*
 * Declares the writes of per-user registry entries: persist saves an entry, and an entry can be
 * deleted either by its id or by the pair of key and user id. Each method has an overload that
 * takes a Connection, so the write can run on the caller's connection. Default hands out the
 * implementation bound under TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.sql.Connection;

/**
 * Persister of UserRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface UserRegistryEntryDbPersister extends Persister
{
  public static final String TYPE = "UserRegistryEntryDbPersister";

  public static final DbPersisterFactory<UserRegistryEntryDbPersister> Default = DbPersisterFactory.newInstance(UserRegistryEntryDbPersister.class, TYPE);

  public void persist(UserRegistryEntry target) throws ValidationException, PersistenceException;
  public void persist(UserRegistryEntry target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Deletes by the same pair of key and user id that selects a single entry in the loader, so a
   * caller need not load the entry first to find its id.
   */
  public void deleteByKeyAndUserId(String strKey, Id userId) throws KeyNotFoundException, PersistenceException;
  public void deleteByKeyAndUserId(String strKey, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
}
