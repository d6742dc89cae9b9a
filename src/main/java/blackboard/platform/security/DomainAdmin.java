/*
 * DomainAdmin links a user and a domain to an administrator role, kept as a role identifier
 * string. The matching SystemRole object is looked up from that identifier when it is requested.
 */
package blackboard.platform.security;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.persist.SystemRoleDbLoader;

public class DomainAdmin extends BbObject
{

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public static final DataType DATA_TYPE = new DataType(DomainAdmin.class);


  public DomainAdmin()
  {
    // Both ids start as Id.UNSET_ID rather than null.
    _bbAttributes.setId(DomainAdminDef.USER_ID, Id.UNSET_ID);
    _bbAttributes.setId(DomainAdminDef.DOMAIN_ID, Id.UNSET_ID);
    _bbAttributes.setString(DomainAdminDef.ROLE_ID, null);
    _bbAttributes.setBbObject(DomainAdminDef.SYSTEM_ROLE, null);
  }

  public void setUserId(Id id)
  {
    _bbAttributes.setId(DomainAdminDef.USER_ID, id);
  }

  public Id getUserId()
  {
    return _bbAttributes.getId(DomainAdminDef.USER_ID);
  }

  public void setDomainId(Id id)
  {
    _bbAttributes.setId(DomainAdminDef.DOMAIN_ID, id);
  }

  public Id getDomainId()
  {
    return _bbAttributes.getId(DomainAdminDef.DOMAIN_ID);
  }

  public void setRole(String id)
  {
    _bbAttributes.setString(DomainAdminDef.ROLE_ID, id);
  }

  public String getRole()
  {
    return _bbAttributes.getString(DomainAdminDef.ROLE_ID);
  }

  public SystemRole getSystemRole()
  {
    SystemRole role = (SystemRole)_bbAttributes.getBbObject(DomainAdminDef.SYSTEM_ROLE);
    // When no role object is stored, it is loaded by the identifier from getRole. The loaded role
    // is not stored back, so each call repeats the load, and a PersistenceException makes the
    // method return null.
    if (null == role) {
      try {
        role = SystemRoleDbLoader.Default.getInstance().loadByIdentifier(getRole());
      } catch (PersistenceException pe) {

      }
    }
    return role;
  }
}
