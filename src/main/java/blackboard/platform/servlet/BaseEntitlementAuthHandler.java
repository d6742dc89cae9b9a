package blackboard.platform.servlet;

import blackboard.platform.security.SecurityUtil;

/**
 * Authorizes the current user when they have the given entitlement.
 */
public abstract class BaseEntitlementAuthHandler implements AuthHandler
{
  public abstract String getEntitlement();
  
  @Override
  public boolean isAuthorized()
  {
    // Authorizes when the user holds the single entitlement returned.
    return SecurityUtil.userHasEntitlement(getEntitlement());
  }
}
