/*
 * A link between one tab and one portal role. Both ids are kept in the inherited attribute map
 * under "TabId" and "PortalRoleId". Each starts as Id.UNSET_ID until its setter is called.
 */
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class TabInstitutionRole extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(TabInstitutionRole.class);

  public TabInstitutionRole()
  {
    _bbAttributes.setId("TabId", Id.UNSET_ID);
    _bbAttributes.setId("PortalRoleId", Id.UNSET_ID);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getTabId()
  {
    // The attribute name must match the one set in the constructor and in setTabId exactly.
    return _bbAttributes.getSafeId("TabId");
  }

  public void setTabId(Id value)
  {
    _bbAttributes.setId("TabId", value);
  }

  public Id getPortalRoleId()
  {
    return _bbAttributes.getSafeId("PortalRoleId");
  }

  public void setPortalRoleId(Id value)
  {
    _bbAttributes.setId("PortalRoleId", value);
  }

}
