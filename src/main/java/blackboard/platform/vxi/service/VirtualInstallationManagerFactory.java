/*
 * Returns the VirtualInstallationManager by looking it up in the platform service manager by its
 * class and casting the result.
 */
package blackboard.platform.vxi.service;

import blackboard.platform.BbServiceManager;

public class VirtualInstallationManagerFactory
{
  /** Gets the virtual installation manager instance */
  public static final VirtualInstallationManager getInstance()
  {
    return (VirtualInstallationManager) BbServiceManager
        .safeLookupService(VirtualInstallationManager.class);
  }
}
