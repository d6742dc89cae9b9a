package blackboard.platform.adminconsole;

import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * Queries about the Admin Console and its plugins.
 */
public interface AdminConsoleManager
{
  /**
   * Determine if the Admin Console is available. I.e. check to see
   * that the plugin that wires up the Admin Console is enabled.
   *
   * If it's gone, then the Admin Console cannot be utilized.
   *
   * @return true if the Admin Console is available (plugin is applied and
   * plugin status is AVAILABLE).
   */
  public boolean isAdminConsoleAvailable() throws PersistenceException;

  /**
   * Filters the given Admin Console plugins down to those whose application matches
   * a system-enabled application in <code>filterBy</code>.
   *
   * @return List<NavigationItem> containing the plugins whose application is
   * system enabled
   */
  public List<NavigationItem> filterAdminConsolePlugins(List<NavigationItem> plugins,List<NavigationApplication> filterBy);
}
