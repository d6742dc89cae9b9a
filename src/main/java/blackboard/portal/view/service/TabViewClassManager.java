/*
 * Declares how a TabViewClass is built for one tab inside a tab-tab-group on a named server,
 * taking the tab either as a Tab object or as a type string plus id; every variant reports failure
 * as PortalException.
 */
package blackboard.portal.view.service;

import blackboard.data.navigation.Tab;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.portal.servlet.PortalException;
import blackboard.portal.view.TabViewClass;

import java.util.List;

/**
 * Builds the view of a tab page for the current user.
 */
public interface TabViewClassManager
{
  TabViewClass load(String serverName, Id tabTabGroupId, Tab tab, boolean loadModules) throws PortalException;

  /**
   * Variant of load that also takes an explicit list of portal roles.
   */
  TabViewClass load(String serverName, Id tabTabGroupId, Tab tab, boolean loadModules, List<PortalRole> roles) throws PortalException;

  TabViewClass loadTab(String serverName, Id tabTabGroupId, String tabType, Id tabId) throws PortalException;

  TabViewClass loadTab(String serverName, Id tabTabGroupId, String tabType, Id tabId, boolean loadDefaultLayout) throws PortalException;

  TabViewClass loadAllAvailable(String serverName, Id tabTabGroupId, Tab tab) throws PortalException;

  TabViewClass loadAll(String serverName, Id tabTabGroupId, String tabType, Id tabId) throws PortalException;
}
