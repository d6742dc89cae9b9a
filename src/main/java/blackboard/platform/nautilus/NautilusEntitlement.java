/*
 * Maps two notification entitlement uids onto enum constants so callers can check permission by
 * constant; every check is forwarded to an EntitlementDelegate built from the constant's uid when
 * the enum is initialized.
 */
package blackboard.platform.nautilus;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

public enum NautilusEntitlement implements IEntitlement
{
  /**
   * notifications.submissions role can view settings and digest options
   */
  ENTITLEMENT_FOR_INSTRUCTOR_ROLE("notifications.submissions.VIEW"),
  /**
   * notifications role can only view notifications
   */
  ENTITLEMENT_FOR_STUDENT_ROLE("notifications.VIEW");

  private final EntitlementDelegate _delegate;

  NautilusEntitlement(String uid)
  {
    _delegate = new EntitlementDelegate(uid);
  }

  /**
   * Answers by asking the delegate, which holds the uid passed to the constructor.
   */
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
