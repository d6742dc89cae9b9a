/*
 * Decides whether a navigation application may be shown, based on the status of the plug-in that
 * registered it.
 */
package blackboard.platform.plugin.impl;

import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.Id;
import blackboard.persist.navigation.NavigationApplicationFilter;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManagerFactory;

public class PlugInNavigationApplicationFilter implements NavigationApplicationFilter
{

  @Override
  public boolean allowApplication(NavigationApplication application)
  {
    PlugIn plugin = null;

    // An application with no valid plug-in id is always allowed; otherwise only an AVAILABLE
    // plug-in lets it through.
    if(Id.isValid(application.getPlugInId())){
      plugin = PlugInManagerFactory.getInstance().getPlugIn(application.getPlugInId());
      return (plugin.getStatus() == PlugIn.Status.AVAILABLE);
    } else
      return true;
  }
}
