/*
 * Looks up the registered BundleManager service on every call and casts it to the interface.
 */
package blackboard.platform.intl;

import blackboard.platform.BbServiceManager;

/**
 * Bundle manager service factory
 */
public class BundleManagerFactory
{
  //**** Singleton ****

  public static final BundleManager getInstance()
  {
    return (BundleManager)BbServiceManager.safeLookupService(BundleManager.class);
  }
}
