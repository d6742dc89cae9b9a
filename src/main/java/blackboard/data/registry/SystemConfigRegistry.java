/*
 * Pairs an application server host name with its bb-config properties, held as one string. It
 * extends BbObject directly, so it has no registry key or value of its own, and both attributes
 * start null.
 */
package blackboard.data.registry;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * The bb-config properties of one application server host, kept in bb_config_registry.
 */
public class SystemConfigRegistry extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(SystemConfigRegistry.class);

  public SystemConfigRegistry()
  {
    _bbAttributes.setString("HostName", null);
    _bbAttributes.setString("BbConfigProps", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getHostName()
  {
    return _bbAttributes.getString("HostName");
  }

  public void setHostName(String hostName)
  {
    _bbAttributes.setString("HostName", hostName);
  }

  public String getBbConfigProps()
  {
    return _bbAttributes.getString("BbConfigProps");
  }

  /**
   * The properties are stored as a single string, and nothing here parses or checks it.
   */
  public void setBbConfigProps(String props)
  {
    _bbAttributes.setString("BbConfigProps", props);
  }
}
