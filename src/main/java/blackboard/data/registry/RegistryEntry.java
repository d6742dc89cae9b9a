package blackboard.data.registry;

import blackboard.data.BbObject;

/**
 * A key/value pair of one of the registries (system, course, user, ...).
 */
public abstract class RegistryEntry extends BbObject
{
  public RegistryEntry()
  {
    // Key and value start null. Registry keys entries by getKey, so an entry added before its key
    // is set sits under null.
    _bbAttributes.setString("Key", null);
    _bbAttributes.setString("Value", null);
  }

  public RegistryEntry(String key, String value)
  {
    this();
    setKey(key);
    setValue(value);
  }

  public String getKey()
  {
    return _bbAttributes.getString("Key");
  }

  public void setKey(String key)
  {
    _bbAttributes.setString("Key", key);
  }

  /**
   * @return the value of the entry
   */
  public String getValue()
  {
    // Reads through getPersistentValue, so an override of that method also changes getValue.
    return getPersistentValue();
  }

  public void setValue(String value)
  {
    _bbAttributes.setString("Value", value);
  }

  /**
   * @return the value as it is stored in the registry table
   */
  public String getPersistentValue()
  {
    return _bbAttributes.getString("Value");
  }

  /**
   * @return the stored value, unchanged
   */
  public String getRawValue()
  {
    return _bbAttributes.getString("Value");
  }
}
