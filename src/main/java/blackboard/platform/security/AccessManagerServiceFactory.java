package blackboard.platform.security;

import blackboard.platform.BbServiceManager;

/**
 * Factory service for one instance of AccessManagerService.  Use this instead
 * of using BbServiceManager directly.
 */
public class AccessManagerServiceFactory
{

  /**
   * Returns the singleton instance of the AccessManagerService.
   */
  public static AccessManagerService getInstance()
  {
    // Each call goes through the service manager lookup, so callers get the registered singleton
    // rather than a new instance.
    return ((AccessManagerService)BbServiceManager.safeLookupService(AccessManagerService.class));
  }

}
