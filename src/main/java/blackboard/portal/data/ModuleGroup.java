/*
 * Keeps a group's ext_ref, portal role id and type code as named attributes, seeded null or unset
 * in the constructor. ModuleGroupMap indexes groups by getExtRef, so when two groups share an
 * ext_ref only the later one in its list is reachable there.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A group of modules offered to a portal role (a row of module_group); type E offers its modules to everyone.
 */
public class ModuleGroup extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ModuleGroup.class);

  public ModuleGroup()
  {
    super();
    _bbAttributes.setString("ExtRef", null);
    _bbAttributes.setId("PortalRoleId", Id.UNSET_ID);
    // The group type is a plain string rather than a BbEnum, so this class checks no code that is
    // stored in it.
    _bbAttributes.setString("ModuleGroupType", null);
  }

  public String getExtRef()
  {
    return _bbAttributes.getString("ExtRef");
  }

  public void setExtRef(String value)
  {
    _bbAttributes.setString("ExtRef", value);
  }

  public Id getPortalRoleId()
  {
    return _bbAttributes.getSafeId("PortalRoleId");
  }

  public void setPortalRoleId(Id value)
  {
    _bbAttributes.setId("PortalRoleId", value);
  }

  public String getModuleGroupType()
  {
    return _bbAttributes.getString("ModuleGroupType");
  }

  public void setModuleGroupType(String value)
  {
    _bbAttributes.setString("ModuleGroupType", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
