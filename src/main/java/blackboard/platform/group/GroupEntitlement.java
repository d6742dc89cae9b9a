/*
 * Enumerates group entitlements, each constant wrapping one EntitlementDelegate built from its uid
 * string; every IEntitlement method forwards to that delegate, so checks and lookups behave as the
 * delegate defines.
 */
package blackboard.platform.group;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

public enum GroupEntitlement implements IEntitlement
{
  MANAGE_COURSE_GROUP_USER("course.group-user.manage.EXECUTE");

  private final EntitlementDelegate _delegate;

  /**
   * Runs once per constant, so MANAGE_COURSE_GROUP_USER shares a single delegate for its uid.
   */
  private GroupEntitlement(String uid){ _delegate = new EntitlementDelegate(uid); }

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
