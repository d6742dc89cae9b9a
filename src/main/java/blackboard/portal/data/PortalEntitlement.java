/*
 * Ties each tab-group administration permission to its entitlement uid and forwards every
 * IEntitlement call to an EntitlementDelegate built from that uid, so callers use the enum
 * constant itself as the permission check.
 */
package blackboard.portal.data;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

/**
 * Entitlements of the portal's administration pages.
 */
public enum PortalEntitlement implements IEntitlement
{
  MANAGE_TAB_GROUPS_CREATE("system.tab-groups.CREATE"),
  MANAGE_TAB_GROUPS_MODIFY("system.tab-groups.MODIFY"),
  MANAGE_TAB_GROUPS_DELETE("system.tab-groups.DELETE");

  /**
   * Made once per constant when the enum class initializes, from the uid string given beside that
   * constant.
   */
  private final EntitlementDelegate _delegate;

  private PortalEntitlement(String uid){ _delegate = new EntitlementDelegate(uid); }

  public boolean isEntitled()
  {
    return _delegate.isEntitled();
  }

  public void checkEntitlement()
  {
    _delegate.checkEntitlement();
  }

  public void checkEntitlement(String errMsg)
  {
    _delegate.checkEntitlement(errMsg);
  }

  public Entitlement getEntitlement()
  {
    return _delegate.getEntitlement();
  }

  public String getEntitlementUid()
  {
    return _delegate.getEntitlementUid();
  }
}
