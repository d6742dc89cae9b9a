/*
 * Static helpers over the user registry: one builds and persists a new entry from a user id, key
 * and value, and the other loads a user's entry under a key and wraps the result in a list.
 */
package blackboard.platform.security.authentication;

import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.UserRegistryEntryDbLoader;
import blackboard.persist.registry.UserRegistryEntryDbPersister;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes single entries of a user's registry (table user_registry).
 */
public class UserRegistryDbUtil
{
  public static void insertUserRegistryEntry(Id userId, String key, String value) throws PersistenceException,
      blackboard.data.ValidationException
  {
    UserRegistryEntry entry = new UserRegistryEntry();
    entry.setUserId(userId);
    entry.setKey(key);
    entry.setValue(value);
    // The entry is built unsaved and handed to the default registry persister, which raises the
    // declared validation or persistence exceptions.
    UserRegistryEntryDbPersister.Default.getInstance().persist(entry);
  }

  /**
   * The user's entries under the key: none or one.
   */
  public static List<UserRegistryEntry> selectUserRegistryEntries(Id userId, String key) throws PersistenceException
  {
    // The list stays empty when the loader throws KeyNotFoundException, so callers test isEmpty()
    // instead of catching.
    List<UserRegistryEntry> entries = new ArrayList<UserRegistryEntry>();
    try
    {
      entries.add(UserRegistryEntryDbLoader.Default.getInstance().loadByKeyAndUserId(key, userId));
    }
    catch (KeyNotFoundException e)
    {
      // no entry
    }
    return entries;
  }
}
