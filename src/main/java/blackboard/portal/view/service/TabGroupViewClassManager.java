/*
 * Declares the operations behind the portal tab-group header: building its view class, listing the
 * tab groups visible for a branding and role, recording tracking for the active group, and mapping
 * a tab to its tab-tab-group id string.
 */
package blackboard.portal.view.service;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.BbServiceException;
import blackboard.base.InitializationException;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.view.TabGroupBean;
import blackboard.portal.view.TabGroupViewClass;

import java.util.List;

/**
 * Builds the tab-group header and finds the tab-tab-group of a tab.
 */
public interface TabGroupViewClassManager
{
  TabGroupViewClass loadTabGroupViewClass(String strTabTabGroupId, PortalBranding pb, Id roleId) throws Exception;

  List<TabGroupBean> loadAvailableTabGroupBeans(PortalBranding pb, String strActiveTabGroupId, Id roleId) throws PersistenceRuntimeException, PersistenceException;

  List<TabGroup> loadAvailableTabGroups(PortalBranding pb, Id roleId);

  void setTrackingInfo(List<TabGroupBean> tabGroupBeans, String strActiveTabGroupId) throws InitializationException, BbServiceException;

  /**
   * Lookup by internal handle declares only the unchecked persistence exception; lookup by tab
   * type, below, declares the checked one.
   */
  String getTabTabGroupIdStr(String internalHandle) throws PersistenceRuntimeException;

  String getTabTabGroupIdStr(Tab.TabType tabType) throws PersistenceException;
}
