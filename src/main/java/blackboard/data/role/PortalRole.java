/*
 * An institution role whose fields live in the inherited attribute map. Each field is read through
 * getSafeString, getSafeId or getSafeBoolean and written through the matching setter. The
 * constructor registers every attribute with a default value, and getRoleName returns the same
 * stored RoleName as getPersistentLabel.
 */
package blackboard.data.role;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * An institution (portal) role: a row of the "institution_roles" table, mapped by
 * {@link blackboard.persist.role.impl.PortalRoleDbMap}. A user has one primary portal role and any number of
 * secondary ones ({@link blackboard.data.user.UserRole}).
 */
public class PortalRole extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(PortalRole.class);

  public PortalRole()
  {
    _bbAttributes.setString("RoleName", null);
    _bbAttributes.setString("RoleID", null);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setId("DataSourceId", Id.UNSET_ID);
    _bbAttributes.setBoolean("IsGuest", false);
    // A new role is removable but is not a guest role and is not self-selectable. Its row status
    // starts at 0 and its data source id is unset.
    _bbAttributes.setBoolean("IsRemovable", true);
    _bbAttributes.setBoolean("IsSelfSelectable", false);
    _bbAttributes.setInteger("RowStatus", 0);
  }

  /**
   * The role name as stored.
   */
  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString("RoleName");
  }

  /**
   * Delegates to getPersistentLabel, so both return the stored RoleName, and changing one changes
   * the other.
   */
  public String getRoleName()
  {
    return getPersistentLabel();
  }

  public void setRoleName(String roleName)
  {
    _bbAttributes.setString("RoleName", roleName);
  }

  /**
   * The role's identifier (role_id), e.g. STUDENT.
   */
  public String getRoleID()
  {
    // RoleID holds the role's identifier and is stored apart from the name in RoleName.
    return _bbAttributes.getSafeString("RoleID");
  }

  public void setRoleID(String roleId)
  {
    _bbAttributes.setString("RoleID", roleId);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  public void setDescription(String description)
  {
    _bbAttributes.setString("Description", description);
  }

  public Id getDataSourceId()
  {
    return _bbAttributes.getSafeId("DataSourceId");
  }

  public void setDataSourceId(Id dataSourceId)
  {
    _bbAttributes.setId("DataSourceId", dataSourceId);
  }

  public boolean isGuest()
  {
    return _bbAttributes.getSafeBoolean("IsGuest");
  }

  public void setIsGuest(boolean isGuest)
  {
    _bbAttributes.setBoolean("IsGuest", isGuest);
  }

  public boolean isRemovable()
  {
    return _bbAttributes.getSafeBoolean("IsRemovable");
  }

  public void setIsRemovable(boolean isRemovable)
  {
    _bbAttributes.setBoolean("IsRemovable", isRemovable);
  }

  public boolean isSelfSelectable()
  {
    return _bbAttributes.getSafeBoolean("IsSelfSelectable");
  }

  public void setIsSelfSelectable(boolean isSelfSelectable)
  {
    _bbAttributes.setBoolean("IsSelfSelectable", isSelfSelectable);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
