package blackboard.portal.view.service;

import blackboard.portal.view.service.impl.TabGroupViewClassManagerImpl;

/**
 * Hands out the tab-group header manager.
 */
public class TabGroupViewClassManagerFactory
{
  public static TabGroupViewClassManager getInstance()
  {
    // Each call makes a new instance, so nothing is cached or shared between callers.
    return new TabGroupViewClassManagerImpl();
  }
}
