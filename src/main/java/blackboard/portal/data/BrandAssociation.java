/*
 * Holds one brand association as named attributes in _bbAttributes: host name, brand id, role id
 * and an availability flag. Each has a getter and a setter over its attribute, and isAvailable is
 * another name for getIsAvailable.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Ties a brand to a host name and an institution role (a row of brand_association).
 */
public class BrandAssociation extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(BrandAssociation.class);

  public BrandAssociation()
  {
    // Defaults: no host name, an unset brand id, no role, and unavailable until set otherwise.
    super();
    _bbAttributes.setString("HostName", null);
    _bbAttributes.setId("PortalBrandingId", Id.UNSET_ID);
    // null: no role, the brand applies to every role (BrandController tests for null)
    _bbAttributes.setId("PortalRoleId", null);
    _bbAttributes.setBoolean("IsAvailable", false);
  }

  public String getHostName()
  {
    return _bbAttributes.getString("HostName");
  }

  public void setHostName(String value)
  {
    _bbAttributes.setString("HostName", value);
  }

  public Id getPortalBrandingId()
  {
    // The brand id is read through getSafeId.
    return _bbAttributes.getSafeId("PortalBrandingId");
  }

  public void setPortalBrandingId(Id value)
  {
    _bbAttributes.setId("PortalBrandingId", value);
  }

  public Id getPortalRoleId()
  {
    // Read with plain getId, so the null that means every role comes back to the caller as null.
    return _bbAttributes.getId("PortalRoleId");
  }

  public void setPortalRoleId(Id value)
  {
    _bbAttributes.setId("PortalRoleId", value);
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public void setIsAvailable(boolean value)
  {
    _bbAttributes.setBoolean("IsAvailable", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public boolean isAvailable()
  {
    // Same value as getIsAvailable.
    return getIsAvailable();
  }

}
