/*
 * A system registry entry that adds a modifiable flag and a description to the inherited key and
 * value. SystemRegistryUtil loads these entries by key and persists them, and it creates a new one
 * through the key/value constructor when the key is missing.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;

/**
 * An entry of the system registry (table system_registry).
 */
public class SystemRegistryEntry extends RegistryEntry
{
  public static final DataType DATA_TYPE = new DataType(SystemRegistryEntry.class);

  public SystemRegistryEntry()
  {
    super();
    // Entries start modifiable with no description. The key/value constructor keeps these defaults
    // because it calls this() first.
    _bbAttributes.setBoolean("CanBeModified", true);
    _bbAttributes.setString("Description", null);
  }

  public SystemRegistryEntry(String key, String value)
  {
    this();
    setKey(key);
    setValue(value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public boolean getCanBeModified()
  {
    return _bbAttributes.getSafeBoolean("CanBeModified");
  }

  public void setCanBeModified(boolean canBeModified)
  {
    _bbAttributes.setBoolean("CanBeModified", canBeModified);
  }

  public String getDescription()
  {
    return _bbAttributes.getString("Description");
  }

  public void setDescription(String description)
  {
    _bbAttributes.setString("Description", description);
  }
}
