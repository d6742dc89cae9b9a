package blackboard.platform.navigation.tab.impl;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabGroupControl;
import blackboard.data.navigation.TabGroupInstRoles;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabGroupInstRolesDAO;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.navigation.tab.TabGroupManager;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.navigation.tab.UserTabTabGroupUtil;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.portal.data.PortalEntitlement;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every mutating method checks a portal entitlement before it touches the database; the query
 * methods do no entitlement check.
 */
public class TabGroupManagerImpl implements TabGroupManager
{
  private final TabGroupDAO tabGrpDAO = TabGroupDAO.get();
  private final TabTabGroupDAO ttgDAO = TabTabGroupDAO.get();
  private final TabDAO tabDAO = TabDAO.get();
  private final TabGroupInstRolesDAO roleDAO = new TabGroupInstRolesDAO();

  BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");

  public void save( TabGroup t, List<String> selectedTabIdList, List<String> unselectedTabIdList, List<String> rolesIdList )
  throws PersistenceException
  {
    // Either create or modify entitlement is enough, because this one method serves both new and
    // existing groups.
    if (!(PortalEntitlement.MANAGE_TAB_GROUPS_CREATE.isEntitled() ||
          PortalEntitlement.MANAGE_TAB_GROUPS_MODIFY.isEntitled()) )
        throw new PersistenceException( new BbSecurityException( bundle.getString("common.accessdenied.text") ) );

    // The group is persisted first so that t.getId() is set for a new group before membership and
    // role rows reference it.
    tabGrpDAO.persist(t);
    modifyGroupMembership( selectedTabIdList, unselectedTabIdList, t.getId() );

    //If the group is restricted to roles, update its roles; otherwise clear any role restrictions
    if (t.isRestrictToRoles())
    {
      modifyAvailableRoles( rolesIdList, t.getId() );
    }
    else
    {
      // With role restriction off, all role rows for the group are deleted and rolesIdList is
      // ignored.
      roleDAO.deleteByGroupId( t.getId() );
    }
  }

  public void deleteTabGroupById(Id id)
  {
      PortalEntitlement.MANAGE_TAB_GROUPS_DELETE.checkEntitlement();
      tabGrpDAO.deleteById(id);
  }

  public void repositionTabGroup( final Id tabGrpId, int newPos)
  throws KeyNotFoundException, PersistenceException
  {
    PortalEntitlement.MANAGE_TAB_GROUPS_MODIFY.checkEntitlement();
    tabGrpDAO.repositionTabGroup( tabGrpId, newPos);
  }

  public TabGroup loadById(Id tabGroupId)
  throws KeyNotFoundException
  {
      return tabGrpDAO.loadById(tabGroupId);
  }

  public TabGroup loadByTabTabGroupId(Id tabTabGroupId)
    throws KeyNotFoundException
  {
     return tabGrpDAO.loadByTabTabGroupId(tabTabGroupId);
  }

  public List<Tab> loadAllTabsByTabGroupId(Id tabGroupId)
  {
      return tabDAO.loadAllByTabGroupId(tabGroupId);
  }

  public List<TabGroup> loadAllTabGroups()
  {
      return tabGrpDAO.loadOrderedTabGroupsList();
  }

  public List<TabGroup> loadEnabledTabGroups()
  {
    return tabGrpDAO.loadEnabledTabGroups();
  }

  public List<TabTabGroup> loadTabTabGroupsByTabId(Id tabId)
  {
      return ttgDAO.loadByTabId(tabId);
  }

  /**
   * Only tabs available to the context user are searched; when no ext ref matches, the result is
   * null rather than KeyNotFoundException.
   */
  public TabTabGroup loadByTabGrpReferenceName( String refName)
  {
      List<Tab> tabs = TabManagerFactory.getInstance().loadAvailableTabsForUser( ContextManagerFactory.getInstance().getContext().getUser().getId() );

      for (Tab t : tabs)
      {
          // Returns the first membership row of the first matching tab; a tab with no membership
          // rows makes get(0) throw IndexOutOfBoundsException.
          if ( t.getExtRef().equalsIgnoreCase(refName) )
              return TabTabGroupDAO.get().loadByTabId(t.getId()).get(0);
      }

      return null;
  }

  /**
   * Replaces the tab's group set with selectedGroupIdList: existing rows not listed are deleted
   * and listed ids with no row are added. For example, existing {A,B} with selected {B,C} deletes
   * A, keeps B and adds C.
   */
  public void modifyTabMembership( Id tabId, List<String> selectedGroupIdList )
  throws PersistenceException
  {
    PortalEntitlement.MANAGE_TAB_GROUPS_MODIFY.checkEntitlement();

    List<String> newGroupIds = new ArrayList<String>(selectedGroupIdList);
    List<TabTabGroup> existingGroupsList = ttgDAO.loadByTabId( tabId );

    for ( TabTabGroup ttg : existingGroupsList )
    {
      String tabGroupIdStr = ttg.getTabGroupId().getExternalString();
      // remove() drops only one occurrence, so a duplicate id in the selection can still leave an
      // entry that gets added again.
      newGroupIds.remove( tabGroupIdStr );

      //If existing entry is not in the list of TabsTabGroups being applied to, delete it.
      if (!selectedGroupIdList.contains( tabGroupIdStr ) )
        ttgDAO.deleteById( ttg.getId() );
    }
    for (String groupToAddId : newGroupIds )
    {
      TabTabGroup ttgToAdd = new TabTabGroup();
      ttgToAdd.setTabId( tabId );
      ttgToAdd.setTabGroupId(Id.generateId(TabTabGroup.DATA_TYPE, groupToAddId) );
      ttgDAO.persist( ttgToAdd );
    }
  }

  public void removeTabFromGroup(Id tabId, Id tabGroupId)
  throws KeyNotFoundException, PersistenceException
  {
    PortalEntitlement.MANAGE_TAB_GROUPS_MODIFY.checkEntitlement();

    // Arguments are passed as group id, then tab id: the DAO's parameter order, despite its name.
    TabTabGroup ttg = ttgDAO.loadByTabIdAndTabGroupId(tabGroupId, tabId);
    // A null result from the lookup would throw NullPointerException here.
    ttgDAO.deleteById( ttg.getId() );
  }

  /**
   * Unlike modifyTabMembership, a row is deleted only when its tab was explicitly unchecked; tabs
   * in neither list keep their membership.
   */
  private void modifyGroupMembership(List<String> selectedTabIdList, List<String> unselectedTabIdList, Id groupId)
  throws PersistenceException
  {
    List<String> newTabIds = new ArrayList<String>(selectedTabIdList);
    List<TabTabGroup> existingTabsList = ttgDAO.loadByTabGroupId( groupId );

    for ( TabTabGroup ttg : existingTabsList )
    {
      String tabIdStr = ttg.getTabId().getExternalString();
      // Whatever remains in newTabIds after this loop is a selected tab with no row yet, and each
      // gets a new row.
      newTabIds.remove( tabIdStr );

      //If existing entry is in the list of TabsTabGroups being removed, delete it.
      if (!selectedTabIdList.contains( tabIdStr ) && unselectedTabIdList.contains( tabIdStr ) )
        ttgDAO.deleteById( ttg.getId() );
    }
    for (String tabToAddId : newTabIds )
    {
      TabTabGroup tabTabGroup = new TabTabGroup();

      tabTabGroup.setTabId(Id.generateId(TabGroup.DATA_TYPE, tabToAddId));
      tabTabGroup.setTabGroupId( groupId );

      ttgDAO.persist( tabTabGroup );
    }
  }

  /**
   * Makes the group's role rows match selectedRoleIdList exactly, deleting roles that are not
   * listed and adding missing ones.
   */
  private void modifyAvailableRoles(List<String> selectedRoleIdList, Id groupId)
  throws PersistenceException
  {
    List<String> newRoleIdList = new ArrayList<String>(selectedRoleIdList);
    List<TabGroupInstRoles> existingRolesList = roleDAO.loadByTabGroupId( groupId );
    for ( TabGroupInstRoles role : existingRolesList )
    {
      String roleIdStr = role.getInstitutionRoleId().getExternalString();
      newRoleIdList.remove( roleIdStr );

      //If existing entry is not in the list of selected Roles, delete it.
      if (!selectedRoleIdList.contains( roleIdStr ) )
        roleDAO.deleteById( role.getId() );
    }
    for (String roleToAddId : newRoleIdList )
    {
      TabGroupInstRoles role = new TabGroupInstRoles();

      role.setInstitutionRoleId(Id.generateId(PortalRole.DATA_TYPE, roleToAddId));
      role.setTabGroupId( groupId );

      roleDAO.persist( role );
    }
  }

  /**
   * Determines the current TabTabGroup for the user
   * @param strTabTabGroupId - The Id of the passed in tab tab group
   * @param pdeRoleId        - The portal role id of the current user
   * @param isGuestUser      - determines if this a guest user signing in.
   * @return - A valid TabTabGroup otherwise null
   * @throws PersistenceException
   */
  public TabTabGroup getCurrentTabTabGroup(String strTabTabGroupId, Id pdeRoleId, boolean isGuestUser)
    throws PersistenceException
  {
    // Selection runs in order: an explicit tab tab group if its group is accessible and has
    // available tabs, otherwise the first enabled group that qualifies, otherwise the
    // my_institution tab's row; a stored choice may then override.
    TabGroup tg = null;
    TabTabGroup ttg = null;
    List<TabTabGroup> tabTabGroupList = null;
    // get instances for TabManager and Tab Group tab tab group list
    TabManager tabMgr = TabManagerFactory.getInstance();
    // get instance for Blackboard Persistence Manager which not passed
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    //STEP 1: Check if user specified tab tab group is to set
    if(StringUtil.notEmpty(strTabTabGroupId) &&
        !strTabTabGroupId.equalsIgnoreCase(TabGroupManager.NO_ACTIVE_TAB_GROUP))
    {
      try
      {
        //get TabTabGroup specified by user first
        Id tabTabGroupId = bbPm.generateId(TabTabGroup.DATA_TYPE, strTabTabGroupId);
        // ttg is assigned before the access checks, so if access fails it still holds this row
        // until step 2 replaces it; step 2 may leave it unchanged when it finds nothing.
        ttg = TabTabGroupDAO.get().loadById(tabTabGroupId);
        // Check available tabs for a tab group; if not, none of tabs will be encapsulated in this tab tab group
        List<Tab> tabList = tabMgr.loadAllAvailableByTabTabGroupId(tabTabGroupId);
        //Now with above selected TabGroup, check what tabs are available!
        List<Tab> availableTabs = tabMgr.getAvailableTabs(tabList);
        // If there is at least one tab available then this will be the selected tab tab group so use it
        if (availableTabs.size() > 0)
        {
          TabGroup tempTabGroup = TabGroupDAO.get().loadById(ttg.getTabGroupId());
          // Create Tab Group Control instance wrapping the newly created TabGroup
          TabGroupControl tempTGC = TabGroupControl.createInstance(tempTabGroup);
          //Ok check if user has access to selected Tab Group based on above control
          if (isGuestUser)
          {
            // Guest users are checked against the given portal role, while signed-in users are
            // checked against their session.
            if(tempTGC.userHasAccess(pdeRoleId))
              tg = tempTabGroup;
          }
          else
          {
            if(tempTGC.userHasAccess())
              tg = tempTabGroup;
          }
        }
      }

      catch (IllegalArgumentException e)
      {
        //Tab Group for this one doesn't exist, move onto next step
      }
      catch (PersistenceException e)
      {
        // Failed to load specified TabGroup, til on to next step
      }
    }
    //STEP 2: Fall back to the first accessible enabled tab group with available tabs
    if (tg == null)
    {
      List<TabGroup> enabledTabGroups = TabGroupDAO.get().loadEnabledTabGroups();
      // Groups are tried in the order the DAO returns them; the loop stops at the first group that
      // is accessible and has an available tab.
      for (TabGroup tempTabGroup : enabledTabGroups)
      {
        // Create Tab Group Control instance wrapping the newly created TabGroup
        TabGroupControl tempTGC = TabGroupControl.createInstance(tempTabGroup);

        // Check whether the user has access to this tab group
        if (isGuestUser)
        {
          if(tempTGC.userHasAccess(pdeRoleId))
            tg = tempTabGroup;
        }
        else
        {
          if(tempTGC.userHasAccess())
            tg = tempTabGroup;
        }

        // tg is reset when a group has no available tab, so the loop ends with tg null unless a
        // group is both accessible and has available tabs.
        if (tg == null)
        {
           // Must have hit tab group for which guest user not setup so on to next
        }
        else
        {
          // Check available tabs for a tab group; if not, continue checking on the next Tab Group!
          List<Tab> tabList = tabMgr.loadAllAvailableByTabGroupId(tg.getId());
          //Now with above selected TabGroup, check what tabs are available!
          List<Tab> availableTabs = tabMgr.getAvailableTabs(tabList);
          // If there is at least one tab available then this will be the selected tab tab group; continue checking otherwise
          if (availableTabs.size() > 0)
           break;
          tg = null;
        }
      }

      if (tg != null)
      {
        //Now set current tab group's TabTabGroup here
        tabTabGroupList = TabTabGroupDAO.get().loadByTabGroupId(tg.getId());
        // The group's first membership row is reloaded by id and becomes the current one.
        if (tabTabGroupList != null && tabTabGroupList.size() > 0)
          ttg = TabTabGroupDAO.get().loadById(tabTabGroupList.get(0).getId());
      }
      else
      {
        // Path ends up here so user has no access to tab groups and TABS
        // Make this user default to those context tabs themselves for TabGroup
        // First, going to look for myinstitution Tab for TABGROUP
        List<Tab> tabs = TabManagerFactory.getInstance().loadAll();
        for (Tab t : tabs)
        {
           // This is matched case-insensitively on the ext ref; the loop does not break, so the
           // last matching tab with rows wins.
           if ( t.getExtRef().equalsIgnoreCase("my_institution") )
           {
             List<TabTabGroup> ttgLst = TabTabGroupDAO.get().loadByTabId(t.getId());
             if (ttgLst != null && ttgLst.size() > 0)
              ttg = ttgLst.get(0);
           }
        }
      }
    }

    //STEP 3: if no tab tab group was passed in, prefer the one stored for the tab group
    int storedId = -1;

    // The stored value applies only when no id string was passed; the NO_ACTIVE_TAB_GROUP sentinel
    // is not empty and so also blocks it.
    if (tg != null)
      storedId = UserTabTabGroupUtil.getTabTabGroupForTabGroup(tg.getId());
    //Use the stored one only if its tab is not an href tab
    if (storedId != -1 && StringUtil.isEmpty(strTabTabGroupId))
    {
      try
      {
        Id tabTabGroupId = bbPm.generateId(TabTabGroup.DATA_TYPE, storedId);
        TabTabGroup tempTtg = TabTabGroupDAO.get().loadById(tabTabGroupId);
        Tab tab = tabMgr.loadById(tempTtg.getTabId());
        // A stored row whose tab is an HREF tab is ignored and the earlier choice is kept.
        if (tab.getType() != blackboard.data.navigation.Tab.Type.HREF)
        {
          ttg = tempTtg;
        }
      }
      catch (Exception e)
      {
        //Tab Group for this one doesn't exist, move onto next step
      }
    }

    // Returns null when no step found a row.
    return ttg;
  }
}
