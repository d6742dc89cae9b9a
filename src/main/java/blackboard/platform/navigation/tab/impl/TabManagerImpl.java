/*
 * Manages navigation tabs by passing most reads, writes and deletes straight to TabDAO. Calls
 * keyed by a tab-to-group link or by a group first resolve that link or group through
 * TabTabGroupDAO or TabGroupDAO. updateTab also copies the tab's label onto its first linked tab
 * group when the enterprise portal licence is absent. It then registers embedded resource links
 * from the page header against the current context's course. getAvailableTabs filters a
 * caller-supplied list in memory by enabled flag and navigation-item access. The only state is the
 * three DAO handles, taken once per instance.
 */
package blackboard.platform.navigation.tab.impl;

import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabTabGroup;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.platform.LicenseComponent;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TabManagerImpl implements TabManager {
  /**
   * The DAO handles are taken when the instance is built and shared by every method, except
   * updateTab, which fetches its own link and group DAOs through get().
   */
  TabDAO _tabDAO = TabDAO.get();
  TabTabGroupDAO _tabTabGroupDAO = TabTabGroupDAO.get();
  TabGroupDAO _tabGroupDAO = TabGroupDAO.get();

  /*
   * Tab methods
   */
  @Override
  public void createTab(Tab t) throws PersistenceRuntimeException {
    _tabDAO.persist(t);
  }

  /**
   * The tab is saved before the group label is synced, so if the sync fails the tab change is
   * already persisted when the RuntimeException is thrown.
   */
  @Override
  public void updateTab(Tab t) throws PersistenceRuntimeException {
    _tabDAO.persist(t);
    // Without the enterprise portal licence, the tab's label is mirrored onto a tab group. Only
    // the first link returned by loadByTabId is used and any further links are left unchanged.
    if (!LicenseComponent.ENTERPRISE_PORTAL.isAvailable()) {
      try {
        List<TabTabGroup> tabTabGroups = TabTabGroupDAO.get().loadByTabId(t.getId());
        TabGroupDAO tgDAO = TabGroupDAO.get();

        if (!tabTabGroups.isEmpty()) {
          TabGroup tabGroup = tgDAO.loadById(tabTabGroups.get(0).getTabGroupId());

          tabGroup.setLabel(t.getLabel());

          tgDAO.persist(tabGroup);
        }
      } catch (Exception e) {
        // Any exception from the sync, checked or not, is rethrown unchecked with the tab label
        // and the original message text only.
        throw new RuntimeException("Can't update tab group for tab: " + t.getLabel() + " error: " +
            e.getMessage());
      }
    }

    // This runs under any licence; the course id comes from the current context, and the page
    // header is the text scanned for embedded links.
    ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
        .registerEmbeddedResourceLink(ContextManagerFactory.getInstance().getContext().getCourseId(), t.getId(), t.getPageHeader());
  }

  @Override
  public void deleteById(Id id) throws PersistenceRuntimeException {
    _tabDAO.deleteById(id);
  }

  @Override
  public void deleteByNavigationItemHandle(String navigationItemHandle)
      throws PersistenceRuntimeException {
    _tabDAO.deleteByNavigationItemHandle(navigationItemHandle);
  }

  @Override
  public List<Tab> loadAll() throws PersistenceRuntimeException {
    return _tabDAO.loadAll();
  }

  @Override
  public List<Tab> loadAllByScope(Tab.Scope scope) throws PersistenceRuntimeException {
    return _tabDAO.loadAllByScope(scope);
  }

  @Override
  public List<Tab> loadAllForUser(Id userId) {
    return _tabDAO.loadAllForUser(userId);
  }

  @Override
  public List<Tab> loadAvailableTabsForUser(Id userId) {
    return _tabDAO.loadAvailableTabsForUser(userId);
  }

  /**
   * @param tabsList
   * @return - returns a list of available Tabs
   * @throws PersistenceException
   */
  @Override
  public List<Tab> getAvailableTabs(List<Tab> tabsList)
      throws PersistenceRuntimeException, KeyNotFoundException, PersistenceException {
    ArrayList<Tab> availableTabs = new ArrayList<Tab>();

    // The input order is kept. Disabled tabs are dropped first, and only application or admin tabs
    // with a non-empty navigation handle get an access check. For example, an enabled application
    // tab with an empty handle is kept without any check.
    for (Tab singleTab : tabsList) {
      if (!singleTab.getIsEnabled()) {
        continue;
      }

      if ((singleTab.getType().equals(Tab.Type.APPLICATION) || singleTab.isAdminTab())
          && StringUtil.notEmpty(singleTab.getNavigationItemHandle())) {
        NavigationItemControl nic =
            NavigationItemControl.createInstance(singleTab.getNavigationItemHandle());
        // NavigationItemControl is built per tab from its handle, and the tab is skipped when the
        // current user lacks access to that item.
        if (!nic.userHasAccess()) {
          continue; // continue if user does not have access
        }
      }
      availableTabs.add(singleTab);
    }

    return availableTabs;
  }

  @Override
  public Tab loadByTabTabGroupId(Id tabTabGroupId)
      throws KeyNotFoundException, PersistenceRuntimeException {
    // The link row supplies the tab id, so two lookups run: the link and then the tab.
    TabTabGroup tabtabGrp = _tabTabGroupDAO.loadById(tabTabGroupId);
    return _tabDAO.loadById(tabtabGrp.getTabId());
  }

  @Override
  public List<Tab> loadAllByTabTabGroupId(Id tabTabGroupId)
      throws KeyNotFoundException, PersistenceRuntimeException {
    TabTabGroup tabtabGrp = _tabTabGroupDAO.loadById(tabTabGroupId);
    // This returns every tab in the link's group, not only the tab the link points to.
    return _tabDAO.loadAllByTabGroupId(tabtabGrp.getTabGroupId());
  }

  @Override
  public List<Tab> loadAllAvailableByTabTabGroupId(Id tabTabGroupId)
      throws KeyNotFoundException, PersistenceRuntimeException {
    TabTabGroup tabtabGrp = _tabTabGroupDAO.loadById(tabTabGroupId);
    return _tabDAO.loadAllAvailableByTabGroupId(tabtabGrp.getTabGroupId());
  }

  @Override
  public List<Tab> loadAllAvailableByTabGroupId(Id tabGroupId) throws PersistenceRuntimeException {
    return _tabDAO.loadAllAvailableByTabGroupId(tabGroupId);
  }

  @Override
  public List<Tab> loadAllAvailableByTabGroupIdAndRoleId(Id tabGroupId, Id roleId)
      throws KeyNotFoundException, PersistenceRuntimeException {

    TabGroup tabGrp = _tabGroupDAO.loadById(tabGroupId);
    // The group's restrict-to-roles flag decides whether roleId is used at all; when the flag is
    // off, roleId is ignored and all available tabs of the group are returned.
    if (tabGrp.isRestrictToRoles()) {
      return _tabDAO.loadAllAvailableByTabGroupIdAndRoleId(tabGroupId, roleId);
    }

    return _tabDAO.loadAllAvailableByTabGroupId(tabGroupId);
  }

  /**
   * Returns the external id string of the tab / tab group association for the given tab.
   *
   * @param tabGroupId
   * @param tabId
   * @return the external id string, or null if the tab belongs to no tab group
   * @throws PersistenceException
   */
  @Override
  public String getTabTabGroupIdStr(Id tabGroupId, Id tabId)
      throws PersistenceRuntimeException, PersistenceException {

    TabTabGroup tabtabGrp = null;

    // A null or UNSET_ID group means any group, and the first link found for the tab is used
    // instead of a specific tab/group pair.
    if (tabGroupId != null && !tabGroupId.equals(Id.UNSET_ID)) {

      tabtabGrp = _tabTabGroupDAO.loadByTabIdAndTabGroupId(tabGroupId, tabId);
    } else {

      List<TabTabGroup> tabGrpLst = _tabTabGroupDAO.loadByTabId(tabId);
      // A tab with no links yields null; in the specific-group branch, the DAO result is used
      // directly.
      if (tabGrpLst.size() > 0) {
        tabtabGrp = tabGrpLst.get(0);
      } else {
        return null;
      }
    }

    return tabtabGrp.getId().getExternalString();
  }

  @Override
  public Tab loadById(Id id) throws PersistenceRuntimeException, KeyNotFoundException {
    return _tabDAO.loadById(id);
  }

  @Override
  public List<Tab> loadByCourseIdAndScope(Id courseId, Tab.Scope scope)
      throws PersistenceRuntimeException {
    return _tabDAO.loadByCourseIdAndScope(courseId, scope);
  }


  @Override
  public Tab loadByNavigationItem(String handle) throws KeyNotFoundException, PersistenceException {
    return _tabDAO.loadByNavigationItem(handle);
  }

  /**
   * Convenience method that will provide the tab that matches the provided tab type.
   *
   * @param tabType
   * @return The tab, or null if no tab type is given
   */
  @Override
  public Tab loadByTabType(String tabType) throws KeyNotFoundException, PersistenceException {
    Tab tab = null;

    // A null or empty type returns null. Enum.valueOf throws IllegalArgumentException for a name
    // that matches no TabType constant.
    if ((tabType != null) && (tabType.length() > 0)) {
      Tab.TabType t = Tab.TabType.valueOf(tabType);

      switch (t) {
        case courses:
          // Each case loads the tab whose navigation item handle is the handle of that TabType;
          // any other constant falls to default and returns null.
          tab = this.loadByNavigationItem(Tab.TabType.courses.getHandle());
          break;

        case community:
          tab = this.loadByNavigationItem(Tab.TabType.community.getHandle());
          break;

        case services:
          tab = this.loadByNavigationItem(Tab.TabType.services.getHandle());
          break;

        case admin:
          tab = this.loadByNavigationItem(Tab.TabType.admin.getHandle());
          break;

        default:
          break;
      }
    }
    return tab;
  }

  @Override
  public void repositionTab(Id tabId, int newPos) throws KeyNotFoundException, PersistenceException {
    _tabDAO.repositionTab(tabId, newPos);
  }

}
