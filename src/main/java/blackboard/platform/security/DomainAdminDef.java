/*
 * Attribute keys under which DomainAdmin stores its user, domain, role identifier and system role.
 */
package blackboard.platform.security;

import blackboard.data.BbObjectDef;

public interface DomainAdminDef extends BbObjectDef
{
  public static final String USER_ID = "userId";
  public static final String DOMAIN_ID = "domainId";
  public static final String ROLE_ID = "roleId";
  public static final String SYSTEM_ROLE = "systemRole";
}
