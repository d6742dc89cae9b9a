/*
 * Holds a server's host name, two port numbers and two flags as named attributes in the inherited
 * _bbAttributes store. The constructor seeds all five keys, with the host null, the ports 0 and
 * the flags false. Each getter reads the key its setter writes, and DATA_TYPE tells the
 * persistence layer which class this is through getDataType.
 */
package blackboard.collab.vc.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A virtual classroom (chat) server that sessions run on (vc_server). Only stored here; never contacted.
 */
public class VcServer extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(VcServer.class);

  public VcServer()
  {
    super();
    _bbAttributes.setString("Host", null);
    // 0 is the seeded value until a port is set. The int setters accept any int, so no range check
    // such as 1 to 65535 is made here.
    _bbAttributes.setInteger("TcpPort", 0);
    _bbAttributes.setInteger("HttpPort", 0);
    _bbAttributes.setBoolean("IsOnline", false);
    _bbAttributes.setBoolean("IsSecure", false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getHost()
  {
    return _bbAttributes.getString("Host");
  }

  public void setHost(String value)
  {
    _bbAttributes.setString("Host", value);
  }

  public int getTcpPort()
  {
    return _bbAttributes.getSafeInteger("TcpPort").intValue();
  }

  public void setTcpPort(int value)
  {
    _bbAttributes.setInteger("TcpPort", value);
  }

  public int getHttpPort()
  {
    return _bbAttributes.getSafeInteger("HttpPort").intValue();
  }

  public void setHttpPort(int value)
  {
    _bbAttributes.setInteger("HttpPort", value);
  }

  public boolean getIsOnline()
  {
    return _bbAttributes.getSafeBoolean("IsOnline").booleanValue();
  }

  public void setIsOnline(boolean value)
  {
    _bbAttributes.setBoolean("IsOnline", value);
  }

  public boolean getIsSecure()
  {
    return _bbAttributes.getSafeBoolean("IsSecure").booleanValue();
  }

  public void setIsSecure(boolean value)
  {
    _bbAttributes.setBoolean("IsSecure", value);
  }
}
