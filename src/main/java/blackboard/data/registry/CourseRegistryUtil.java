package blackboard.data.registry;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.registry.CourseRegistryEntryDbPersister;
import blackboard.util.StringUtil;

/**
 * Reads and writes single values of a course's registry; booleans are kept as "Y"/"N".
 */
public class CourseRegistryUtil
{
  /**
   * @return the stored value of the key, or the default when the key is missing or its value empty
   */
  public static String getString(Id courseId, String key, String defaultValue)
  {
    CourseRegistryEntry entry = load(courseId, key);
    // An empty stored value counts as missing, so a stored "" returns defaultValue.
    return (entry == null || StringUtil.isEmpty(entry.getValue())) ? defaultValue : entry.getValue();
  }

  public static boolean getBoolean(Id courseId, String key, boolean defaultValue)
  {
    // Asking with a null default maps a missing or empty value to defaultValue; any other string
    // goes through ynToBoolean.
    String value = getString(courseId, key, null);
    return (value == null) ? defaultValue : DbUtil.ynToBoolean(value);
  }

  /**
   * Stores the value under the key of the course, adding the entry when it is missing.
   */
  public static void setString(Id courseId, String key, String value)
  {
    // Load, then persist. A missing key becomes a new entry for this course. An existing entry
    // keeps its identity and only changes its value.
    CourseRegistryEntry entry = load(courseId, key);
    if (entry == null)
    {
      entry = new CourseRegistryEntry(key, value);
      entry.setCourseId(courseId);
    }
    else
    {
      entry.setValue(value);
    }
    try
    {
      CourseRegistryEntryDbPersister.Default.getInstance().persist(entry);
    }
    catch (Exception e)
    {
      // Any failure while storing surfaces unchecked, with the key in the message.
      throw new PersistenceRuntimeException("Could not store course registry key " + key, e);
    }
  }

  public static void setBoolean(Id courseId, String key, boolean value)
  {
    setString(courseId, key, value ? "Y" : "N");
  }

  private static CourseRegistryEntry load(Id courseId, String key)
  {
    try
    {
      return CourseRegistryEntryDbLoader.Default.getInstance().loadByKeyAndCourseId(key, courseId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException("Could not load course registry key " + key, e);
    }
  }
}
