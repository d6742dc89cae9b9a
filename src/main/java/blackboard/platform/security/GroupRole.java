package blackboard.platform.security;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A role a course member holds in a group (e.g. BB_PARTICIPANT); its entitlements are the rows of
 * group_role_entitlement for its identifier.
 */
@Table("group_role")
public class GroupRole extends AbstractIdentifiable implements Entitled
{
  public static final DataType DATA_TYPE = new DataType(GroupRole.class);

  @Column("identifier")
  private String identifier;

  public String getIdentifier()
  {
    return identifier;
  }

  public void setIdentifier(String identifier)
  {
    this.identifier = identifier;
  }

  public Entitlements getEntitlements()
  {
    // Nothing is cached here, so every call asks the loader again. The type "groupRole" plus this
    // role's identifier select the rows.
    return SecurityDbUtil.getEntitlementDbLoader().loadByTypeAndRole("groupRole", identifier);
  }
}
