/*
 * Returns the PlugInManager service looked up through BbServiceManager.safeLookupService, cast
 * unchecked.
 */
package blackboard.platform.plugin;

import blackboard.platform.BbServiceManager;

public class PlugInManagerFactory
{
  public static final PlugInManager getInstance()
  {
    PlugInManager mgr = (PlugInManager)BbServiceManager.safeLookupService(PlugInManager.class);

    return mgr;
  }
}
