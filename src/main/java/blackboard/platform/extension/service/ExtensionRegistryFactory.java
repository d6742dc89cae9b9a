/*
 * Returns the service that BbServiceManager has registered under the ExtensionRegistry interface.
 */
package blackboard.platform.extension.service;

import blackboard.platform.BbServiceManager;

public class ExtensionRegistryFactory
{

  public static final ExtensionRegistry getInstance()
  {
    return (ExtensionRegistry) BbServiceManager.safeLookupService(ExtensionRegistry.class);
  }
}
