/*
 * A registry entry that also names the application it belongs to, next to the inherited key and
 * value.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;

/**
 * An entry of an application's registry, keyed by the application's handle.
 */
public class ApplicationRegistryEntry extends RegistryEntry
{
  public static final DataType DATA_TYPE = new DataType(ApplicationRegistryEntry.class);

  public ApplicationRegistryEntry()
  {
    super();
    // Starts null, so getApplication returns null until an application is set.
    _bbAttributes.setString("Application", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getApplication()
  {
    return _bbAttributes.getString("Application");
  }

  public void setApplication(String application)
  {
    _bbAttributes.setString("Application", application);
  }
}
