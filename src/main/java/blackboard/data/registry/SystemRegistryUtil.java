package blackboard.data.registry;

import blackboard.db.DbUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.util.StringUtil;

/**
 * Reads and writes single values of the system registry; booleans are kept as "Y"/"N".
 */
public class SystemRegistryUtil
{
  /**
   * @return the stored value of the key, or the default when the key is missing or its value empty
   */
  public static String getString(String key, String defaultValue)
  {
    // Adds the empty check on top of getRawString, so a stored "" yields defaultValue.
    String value = getRawString(key, defaultValue);
    return StringUtil.isEmpty(value) ? defaultValue : value;
  }

  /**
   * @return the stored value of the key as it is, or the default when the key is missing
   */
  public static String getRawString(String key, String defaultValue)
  {
    SystemRegistryEntry entry = load(key);
    // A stored null or empty value is returned as is; only a missing key gives the default.
    return (entry == null) ? defaultValue : entry.getValue();
  }

  public static boolean getBoolean(String key, boolean defaultValue)
  {
    // The null default marks missing or empty; any other string goes through ynToBoolean.
    String value = getString(key, null);
    return (value == null) ? defaultValue : DbUtil.ynToBoolean(value);
  }

  /**
   * Stores the value under the key, adding the entry when it is missing.
   */
  public static void setString(String key, String value)
  {
    // Load, then persist. A missing key becomes a new entry; an existing one keeps its other
    // attributes and only changes its value.
    SystemRegistryEntry entry = load(key);
    if (entry == null)
    {
      entry = new SystemRegistryEntry(key, value);
    }
    else
    {
      entry.setValue(value);
    }
    try
    {
      SystemRegistryEntryDbPersister.Default.getInstance().persist(entry);
    }
    catch (Exception e)
    {
      // Any failure while storing surfaces unchecked, with the key in the message.
      throw new PersistenceRuntimeException("Could not store system registry key " + key, e);
    }
  }

  public static void setBoolean(String key, boolean value)
  {
    setString(key, value ? "Y" : "N");
  }

  private static SystemRegistryEntry load(String key)
  {
    try
    {
      return SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(key);
    }
    catch (KeyNotFoundException e)
    {
      // A missing key is not an error here; callers treat null as absent.
      return null;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException("Could not load system registry key " + key, e);
    }
  }
}
