package blackboard.platform.navigation.tab;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabTabGroup;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * Manages tab groups, their ordered position in navigation, their tab membership rows
 * (TabTabGroup) and their role restrictions, and picks the tab tab group a user lands on.
 */
public interface TabGroupManager
{
  /**
   * Sentinel value for the tab tab group id parameter of getCurrentTabTabGroup; it is compared
   * case-insensitively and means no group was chosen, so selection falls through to the first
   * accessible enabled group.
   */
  String NO_ACTIVE_TAB_GROUP = "noActiveTabGroup";

  // ------------------------------------------------------ CMS Administration Methods

  /**
  * Saves a list of tab->group membership modifications made in a tab.  These modifications are represented
  * by two lists passed as parameters - a list of checked tabs (boxes checked for selected tabs) and a list
  * of unchecked tabs (boxes unchecked for any tabs previously checked).
  *
  * @param t - TabGroup to save
  * @param selectedTabIds - list of tab ids corresponding to checked tab boxes
  * @param unselectedTabIds - list of tab ids corresponding to cleared tab boxes
  * @param rolesIdList - list of institution role ids the group is restricted to
  * @throws PersistenceException
  */
  public void save( TabGroup t, List<String> selectedTabIds, List<String> unselectedTabIds, List<String> rolesIdList )
  throws PersistenceException;


  /**
  * Delete a Tab Group by Id
  * @param id - Id of group to delete
  * @throws PersistenceException
  */
  public void deleteTabGroupById( Id id )
  throws PersistenceException;


  /**
   * Changes the navigation order of the indicated Tab Group
   * @param tabGrpId - Id of Tab Group to be moved
   * @param newPos - Position (0-based) in navigation order to move it
   * @throws PersistenceException
   */
  public void repositionTabGroup( final Id tabGrpId, int newPos)
  throws KeyNotFoundException, PersistenceException;


  // ------------------------------------------------------ Query Methods

  /**
   * Load TabGroup by Id
   * @param tabGroupId - Id of tab group to load
   * @return Tab Group for the Id specified
   * @throws KeyNotFoundException
   */
  public TabGroup loadById( Id tabGroupId )
  throws KeyNotFoundException;


  /**
   * Load TabGroup by the TabTabGroup Id of one of it's members
   * @param tabTabGroupId
   * @return
   * @throws KeyNotFoundException
   */
  public TabGroup loadByTabTabGroupId( Id tabTabGroupId)
  throws KeyNotFoundException;


  /**
   * Loads the list of enabled TabGroups
   * @return list of enabled TabGroups
   */
  public List<TabGroup> loadEnabledTabGroups();


  /**
   * Loads the complete list of all Tab Groups
   * @return The complete list of all Tab Groups
   */
  public List<TabGroup> loadAllTabGroups();


  /**
   * Loads the list of all Tabs for a specific TabGroup
   * @param tabGroupId - Id of TabGroup
   * @return The complete list of all Tabs for the specified TabGroup
   */
  public List<Tab> loadAllTabsByTabGroupId( Id tabGroupId );


  /**
   * Load the TabGroup based on the reference name of the tab that is a member of it
   * @param refName - Tab external reference name
   * @return - TabGroup has a member the tab with refName reference name
   * @throws KeyNotFoundException
   */
  public TabTabGroup loadByTabGrpReferenceName( String refName )
  throws KeyNotFoundException;


  /**
   * Returns a list of all TabGroups membership change instances for a specific tab
   * @param tabInstId Id of the tab instance
   * @return List of all TabTabGroup instances which are members of the tab
   */
  public List<TabTabGroup> loadTabTabGroupsByTabId( Id tabInstId );


  /**
   * Modify membership of a tab in a TabGroup(s)
   *
   * @param tabId - Id of Tab
   * @param selectedGroupIdList - list of ids of the groups the tab should belong to
   * @throws PersistenceException
   */
  public void modifyTabMembership( Id tabId, List<String> selectedGroupIdList )
  throws PersistenceException;


  /**
   * Remove a Tab from a TabGroup
   *
   * @param tabId - Id of Tab
   * @param tabGroupId - Id of TabGroup
   * @throws PersistenceException
   */
  public void removeTabFromGroup(Id tabId, Id tabGroupId)
  throws KeyNotFoundException, PersistenceException;


  /**
   * Determines the current TabTabGroup for the user
   * @param strTabTabGroupId - The Id of the passed in tab tab group
   * @param portalRoleId     - The portal role id of the current user
   * @param withGuest        - determines if this a guest user signing in.
   * @return - A valid TabTabGroup otherwise null
   * @throws PersistenceException
   */
  public TabTabGroup getCurrentTabTabGroup(String strTabTabGroupId, Id portalRoleId, boolean withGuest) throws PersistenceException;
}
