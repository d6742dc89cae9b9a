package blackboard.platform.servlet;

import blackboard.platform.security.SecurityUtil;

/**
 * Authorizes the current user when they have all of the given entitlements.
 */
public abstract class BaseAllEntitlementAuthHandler implements 
    AuthHandler
{
  public abstract String[] getEntitlements();
  
  @Override
  public boolean isAuthorized()
  {
    // Authorizes only when the user holds every entitlement returned.
    return SecurityUtil.userHasAllEntitlements(getEntitlements());
  } 
}
