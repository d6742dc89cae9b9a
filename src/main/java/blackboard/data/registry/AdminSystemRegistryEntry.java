/*
 * A registry entry of the administration database that adds one flag, CanBeModified, to the
 * inherited key and value.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;

/**
 * An entry of the administration database's registry (table system_info_registry).
 */
public class AdminSystemRegistryEntry extends RegistryEntry
{
  public static final DataType DATA_TYPE = new DataType(AdminSystemRegistryEntry.class);

  public AdminSystemRegistryEntry()
  {
    super();
    // New entries start as modifiable, and the flag changes only through setCanBeModified.
    _bbAttributes.setBoolean("CanBeModified", true);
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
}
