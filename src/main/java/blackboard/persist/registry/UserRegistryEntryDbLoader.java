/*
 * Declares the reads of per-user registry entries. A key on its own can match entries of many
 * users, so the reads by key alone and by key and value return lists. The key together with a user
 * id returns a single entry, and loadRegistryByUserId gathers one user's entries into a Registry.
 * Each read has an overload taking a Connection.
 */
package blackboard.persist.registry;

import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import java.util.List;

/**
 * Loader of UserRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface UserRegistryEntryDbLoader extends Loader
{
  public static final String TYPE = "UserRegistryEntryDbLoader";

  public static final DbLoaderFactory<UserRegistryEntryDbLoader> Default = DbLoaderFactory.newInstance(UserRegistryEntryDbLoader.class, TYPE);

  public UserRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public UserRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * A key alone is not unique across users, so this returns a list rather than one entry.
   */
  public List<UserRegistryEntry> loadByKey(String strKey) throws KeyNotFoundException, PersistenceException;
  public List<UserRegistryEntry> loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Adding the user id narrows the key to one entry, which is returned alone rather than in a
   * list.
   */
  public UserRegistryEntry loadByKeyAndUserId(String strKey, Id userId) throws KeyNotFoundException, PersistenceException;
  public UserRegistryEntry loadByKeyAndUserId(String strKey, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public Registry loadRegistryByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  public Registry loadRegistryByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Matches entries on both key and stored value, across users, so the result is a list.
   */
  public List<UserRegistryEntry> loadByKeyAndValue(String strKey, String value) throws KeyNotFoundException, PersistenceException;
  public List<UserRegistryEntry> loadByKeyAndValue(String strKey, String value, Connection con) throws KeyNotFoundException, PersistenceException;
}
