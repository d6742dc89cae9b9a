/*
 * Implements IEntitlement for the one entitlement uid fixed at construction. It forwards every
 * check to SecurityUtil, and builds an Entitlement from that same uid on request.
 */
package blackboard.platform.security.impl;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.SecurityUtil;

public class EntitlementDelegate implements IEntitlement
{
  private String _uid;

  public EntitlementDelegate(String uid)
  {
    _uid = uid;
  }

  @Override
  public boolean isEntitled()
  {
    // Each call asks SecurityUtil again, so nothing is cached here.
    return SecurityUtil.userHasEntitlement(_uid);
  }

  @Override
  public void checkEntitlement()
  {
    SecurityUtil.checkEntitlement(_uid);
  }

  @Override
  public void checkEntitlement(String errMsg)
  {
    SecurityUtil.checkEntitlement(_uid, errMsg);
  }

  @Override
  public Entitlement getEntitlement()
  {
    return new Entitlement(_uid);
  }

  @Override
  public String getEntitlementUid()
  {
    return _uid;
  }
}
