package blackboard.data;

import java.util.HashMap;

/**
 *  Collection of key/value pairs that holds extended data. Each entry has a
 *  unique String key and a String value.
 */
public class ExtendedData
{
  /// Instance members
  /// Key/value pairs of the extended data.
  private final HashMap<String, String> _values;

  /**
   * Constructor
   */
  public ExtendedData()
  {
    // HashMap, so keys() has no defined order and null keys and values are accepted.
    _values = new HashMap<String, String>();
  }

  /**
   * Getter method for the string value of the data externalized with the
   * given key.
   *
   * @param key key (name) of the extended data entry
   * @return value of the data externalized with the given key, or null of no
   *         such data exists
   */
  public String getValue(String key)
  {
    return _values.get(key);
  }

  /**
   * Setter method for the string value of the data externalized with the
   * given key.
   *
   * @param key key (name) of the extended data entry
   * @param value value of the data externalized with the given key
   */
  public void setValue(String key, String value)
  {
    // Setting an existing key replaces its value; size() does not grow.
    _values.put(key, value);
  }

  /**
   * How many pieces of data are externalized.
   *
   * @return number of data elements in this extended data bucket
   */
  public int size()
  {
    return _values.size();
  }

  /**
   * Iteration over the set of keys stored in the extended data.
   *
   * @return Set of keys
   */
  public Iterable<String> keys()
  {
    // Live key view: removing through its iterator removes entries, and later setValue calls show
    // up.
    return _values.keySet();
  }
} // ExtendedData
