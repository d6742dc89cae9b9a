package blackboard.platform.security;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;

/**
 * A grant of one entitlement to a course or system role (tables course_roles_entitlement and
 * system_roles_entitlement), read and written by property name through a ReflectionObjectMap.
 */
public class RoleEntitlement extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(RoleEntitlement.class);

  private String _roleIdentifier;

  private String _entitlementUid;

  /**
   * The reflection mapping needs an empty object that it then fills through setters by property
   * name.
   */
  public RoleEntitlement()
  {
  }

  /**
   * The role identifier stays null until it is set.
   */
  public RoleEntitlement(String entitlementUid)
  {
    _entitlementUid = entitlementUid;
  }

  public String getRoleIdentifier()
  {
    return _roleIdentifier;
  }

  public void setRoleIdentifier(String roleIdentifier)
  {
    _roleIdentifier = roleIdentifier;
  }

  public String getEntitlementUid()
  {
    return _entitlementUid;
  }

  public void setEntitlementUid(String entitlementUid)
  {
    _entitlementUid = entitlementUid;
  }
}
