/*
 * Holds one virtual host as a BbObject whose attribute names match the keys of VirtualHostDbMap,
 * so a loaded row fills them in; each getter and setter reads or writes one attribute.
 */
package blackboard.platform.vxi.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A host name served by a virtual installation, kept as a row of bb_instance_host in the
 * administration database.
 */
public class VirtualHost extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(VirtualHost.class);

  public VirtualHost()
  {
    // A new host starts online, not default, with no host name and no installation link until set
    // or loaded.
    _bbAttributes.setString("Hostname", null);
    _bbAttributes.setBoolean("OnlineIndicator", true);
    _bbAttributes.setBoolean("IsDefault", false);
    _bbAttributes.setId("VirtualInstallationId", Id.UNSET_ID);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getHostname()
  {
    return _bbAttributes.getSafeString("Hostname");
  }

  public void setHostname(String hostname)
  {
    _bbAttributes.setString("Hostname", hostname);
  }

  public boolean getOnlineIndicator()
  {
    return _bbAttributes.getSafeBoolean("OnlineIndicator");
  }

  public void setOnlineIndicator(boolean online)
  {
    _bbAttributes.setBoolean("OnlineIndicator", online);
  }

  /**
   * Product.getInstances reads this flag to choose the host it reports for an installation.
   */
  public boolean getIsDefault()
  {
    return _bbAttributes.getSafeBoolean("IsDefault");
  }

  public void setIsDefault(boolean isDefault)
  {
    _bbAttributes.setBoolean("IsDefault", isDefault);
  }

  public Id getVirtualInstallationId()
  {
    return _bbAttributes.getSafeId("VirtualInstallationId");
  }

  public void setVirtualInstallationId(Id id)
  {
    _bbAttributes.setId("VirtualInstallationId", id);
  }
}
