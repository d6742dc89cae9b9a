/*
 * Holds a user's secondary portal role in attribute-backed fields. The constructor seeds the user,
 * portal role and data source ids as unset and the row status as 0, and the getters read ids
 * through getSafeId.
 */
package blackboard.data.user;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A secondary institution (portal) role held by a user: a row of the "user_roles" table.
 */
public class UserRole extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(UserRole.class);

  public UserRole()
  {
    // Every attribute is seeded here, so each getter has a value before any setter runs.
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setId("PortalRoleId", Id.UNSET_ID);
    _bbAttributes.setId("DataSourceId", Id.UNSET_ID);
    _bbAttributes.setInteger("RowStatus", 0);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id userId)
  {
    _bbAttributes.setId("UserId", userId);
  }

  public Id getPortalRoleId()
  {
    return _bbAttributes.getSafeId("PortalRoleId");
  }

  public void setPortalRoleId(Id portalRoleId)
  {
    _bbAttributes.setId("PortalRoleId", portalRoleId);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
