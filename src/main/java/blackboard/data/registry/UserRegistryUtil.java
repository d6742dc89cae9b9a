package blackboard.data.registry;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.registry.UserRegistryEntryDbLoader;
import blackboard.util.StringUtil;

/**
 * Reads single values of a user's registry.
 */
public class UserRegistryUtil
{
  /**
   * @return the value of the user's key (its long value when one is stored), or the default when
   *         the key is missing or empty
   */
  public static String getString(Id userId, String key, String defaultValue)
  {
    UserRegistryEntry entry;
    try
    {
      entry = UserRegistryEntryDbLoader.Default.getInstance().loadByKeyAndUserId(key, userId);
    }
    catch (KeyNotFoundException e)
    {
      // A missing key gives the default; other load failures surface unchecked.
      return defaultValue;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException("Could not load user registry key " + key, e);
    }
    // A non-empty long value wins. For example, long "abc" with value "x" gives "abc"; both empty
    // gives defaultValue.
    String value = StringUtil.notEmpty(entry.getLongValue()) ? entry.getLongValue() : entry.getValue();
    return StringUtil.isEmpty(value) ? defaultValue : value;
  }
}
