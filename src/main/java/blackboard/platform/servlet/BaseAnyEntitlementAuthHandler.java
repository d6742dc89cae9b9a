package blackboard.platform.servlet;

import blackboard.platform.security.SecurityUtil;

/**
 * Authorizes the current user when they have any of the given entitlements.
 */
public abstract class BaseAnyEntitlementAuthHandler implements 
    AuthHandler
{
  public abstract String[] getEntitlements();
  
  @Override
  public boolean isAuthorized()
  {
    // Authorizes when the user holds at least one of the entitlements returned.
    return SecurityUtil.userHasAnyEntitlements(getEntitlements());
  }
}
