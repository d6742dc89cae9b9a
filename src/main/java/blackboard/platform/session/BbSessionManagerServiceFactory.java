package blackboard.platform.session;

import blackboard.platform.BbServiceManager;

/**
 * Factory class to get the instance of the BbSessionManagerService
 *
 *
 */
public class BbSessionManagerServiceFactory
{

  /**
   * Get a <code>BbSessionManagerService</code> instance
   *
   * @return the BbSessionManagerService
   *
   */
  public static final BbSessionManagerService getInstance()
      
  {
    // Looked up on every call, so callers always get the service currently registered with the
    // service manager.
    return (BbSessionManagerService)BbServiceManager
    .safeLookupService(BbSessionManagerService.class);
  }

}
