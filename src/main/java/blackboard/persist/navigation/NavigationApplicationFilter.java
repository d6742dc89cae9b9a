package blackboard.persist.navigation;

import blackboard.data.navigation.NavigationApplication;

/**
 * Decides whether a navigation application is offered.
 */
public interface NavigationApplicationFilter
{
  /**
   * Judges one application at a time and answers with a boolean.
   */
  boolean allowApplication(NavigationApplication application);
}
