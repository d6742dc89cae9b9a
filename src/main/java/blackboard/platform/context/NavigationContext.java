package blackboard.platform.context;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.Id;
import blackboard.platform.workctx.WorkContextInfo;

import java.util.List;

/**
 * Represents the current navigation location.
 *
 * The navigation bridge, list of navigation items, and work context represent
 * the navigation hierarchy. The work context carries navigation hints that are
 * orthogonal to hierarchical navigation.
 *
 */
public interface NavigationContext
{
  /**
   * Keys for the bridge, the bridge list and the work context; getters are declared for the list
   * and the work context, but not for the single bridge.
   */
  String NAV_BRIDGE = "nav_bridge";
  String NAV_BRIDGE_LIST = "nav_bridge_list";
  String WORK_CONTEXT = "work_context";

  /**
   * Returns the list of navigation items that make up the current bridge
   * hierarchy.
   */
  public List<NavigationItem> getNavigationBridgeList();

  /**
   * Returns the "hints" that can be used to extend the navigation features
   * of a site beyond the hierarchy of the pages being visited.
   */
  public WorkContextInfo getWorkContext();

  /**
   * A navigation id that is specific to the tab
   */
  public Id getTabId();

  /**
   * Tab's parent tab group id
   */
  public Id getTabTabGroupId();

}
