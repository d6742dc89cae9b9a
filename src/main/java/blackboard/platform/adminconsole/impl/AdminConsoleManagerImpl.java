/*
 * Reports whether the admin-console plugin is present and available, and filters navigation items
 * against system-enabled applications.
 */
package blackboard.platform.adminconsole.impl;

import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.PersistenceException;
import blackboard.platform.adminconsole.AdminConsoleManager;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AdminConsoleManagerImpl implements AdminConsoleManager
{
  public boolean isAdminConsoleAvailable()
  throws PersistenceException
  {
    PlugIn adminConsolePlugIn =
      PlugInManagerFactory.getInstance().getPlugIn("bb","admin-console");

    // Returns false when the plugin is missing (null) or has any status other than AVAILABLE.
    if(adminConsolePlugIn != null &&
        adminConsolePlugIn.getStatus() == PlugIn.Status.AVAILABLE) {
      return true;
    }

    return false;
  }

  public List<NavigationItem> filterAdminConsolePlugins(List<NavigationItem> plugins,List<NavigationApplication> filterBy)
  {
    List<NavigationItem> filteredPlugins = new ArrayList<NavigationItem>();

    // Keeps, in input order, each item whose application equals that of some system-enabled filter
    // entry; break prevents adding it twice. For example, an item with application "x" and filter
    // entries x (disabled) and x (enabled) is kept once.
    for(NavigationItem ni : plugins) {
      for(NavigationApplication na : filterBy) {
        if(StringUtil.isEqual(ni.getApplication(),na.getApplication()) && na.isSystemEnabled()) {
          filteredPlugins.add(ni);
          break;
        }
      }
    }

    return filteredPlugins;
  }
}
