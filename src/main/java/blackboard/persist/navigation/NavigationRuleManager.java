package blackboard.persist.navigation;

import blackboard.data.navigation.NavigationItem;

/**
 * Extension ("blackboard.platform.navigationRuleManager") that can hide navigation items; an item
 * is kept only when every registered rule manager passes it.
 */
public interface NavigationRuleManager
{
  /**
   * Because every rule manager must pass an item, a single false from any of them hides it.
   */
  boolean passesFilter(NavigationItem item);
}
