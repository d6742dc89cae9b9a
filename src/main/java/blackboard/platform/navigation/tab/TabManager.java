package blackboard.platform.navigation.tab;

import blackboard.data.navigation.Tab;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.List;

/**
 * TabManager Interface. This manager class provides methods for saving, deleting and loading Tab objects.
 * See {@link blackboard.platform.navigation.tab.impl.TabManagerImpl} for implementation.
 */
public interface TabManager
{

  /**
   * Loads all the tabs for the current User.
   * @return - list of Tab objects on instance and/or Institution levels, regardless of group membership
   * @throws PersistenceRuntimeException
   */
  List<Tab> loadAll() throws PersistenceRuntimeException;

  /**
   * Given a {@link blackboard.data.navigation.Tab.Scope} only tabs matching that scope will be returned.
   * @param scope - the scope of tabs you want to retrieve
   * @return a list of tab objects
   * @throws PersistenceRuntimeException
   */
  List<Tab> loadAllByScope(Tab.Scope scope) throws PersistenceRuntimeException;

  /**
   * Returns a tab based on the given tab id.
   * @param tabId is the primary key associated with this tab object.
   * @return a valid tab object of null. A null return value means none could be found.
   * @throws PersistenceRuntimeException
   */
  Tab loadById(Id tabId) throws PersistenceRuntimeException, KeyNotFoundException;

  /**
   * Retrieves all the tabs matching the given course id, tab scope, and all institution tabs.
   * @param crsCourseId is the primary key of the course
   * @param scope is the scope of the tabs your looking for
   * @return a list of tab objects or null. A null value return indicates nothing was found
   * @throws PersistenceRuntimeException
   */
  List<Tab> loadByCourseIdAndScope(Id crsCourseId, blackboard.data.navigation.Tab.Scope scope) throws PersistenceRuntimeException, KeyNotFoundException;

  /**
   * @param navItem
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  Tab loadByNavigationItem(String navItem) throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieves all the global tabs that are visible to the user, as well as the tabs that are enforced
   * because they are associated with a group where restriction to roles is turned on and the user
   * matches a role in that group.
   * @param userPkId
   * @return
   */
  List<Tab> loadAllForUser(Id userPkId);

  /**
   * Retrieves all the global tabs that are visible to the user (same as &quot;loadAllForUser&quot;),
   * minus the tabs associated with a tab group where the user is not allowed access to that tab group
   * @param userPkId
   * @return
   */
  List<Tab> loadAvailableTabsForUser(Id userPkId);

  /**
   * Takes a list of tabs and returns those the current user may see; getCurrentTabTabGroup treats
   * an empty result as a group with nothing to show.
   */
  List<Tab> getAvailableTabs(List<Tab> inputTabList) throws PersistenceRuntimeException, KeyNotFoundException, PersistenceException;

  /**
   * Loads a TabTabGroup, using the tab tab group attribute, and retrieves the tab object
   * associated with the object.
   * @param tabTabGroupId for the TabTabGroup table
   * @return the tab associated with the TabTabGroup if it is correctly mapped to the TabTabGroup table
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   */
  Tab loadByTabTabGroupId(Id tabTabGroupId) throws KeyNotFoundException, PersistenceRuntimeException;

  /**
   *
   * @param tabTabGroupId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   */
  List<Tab> loadAllByTabTabGroupId(Id tabTabGroupId) throws KeyNotFoundException, PersistenceRuntimeException;

  /**
   *
   * @param tabTabGroupId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   */
    List<Tab> loadAllAvailableByTabTabGroupId(Id tabTabGroupId) throws KeyNotFoundException, PersistenceRuntimeException;

    /**
     *
     * @param tabGrpId
     * @return
     */
    List<Tab> loadAllAvailableByTabGroupId(Id tabGrpId)
    throws KeyNotFoundException, PersistenceRuntimeException;

    /**
    *
    * @param tabGrpId
    * @return
    */
   List<Tab> loadAllAvailableByTabGroupIdAndRoleId(Id tabGrpId, final Id pdeRoleId)
   throws KeyNotFoundException, PersistenceRuntimeException;

    /**
     * Creates a new tab for the system
     * @param t is the tab you wish to save.
     * @throws PersistenceRuntimeException
     */
  public void createTab(Tab t) throws PersistenceRuntimeException;

  /**
   * If the tab does not have an id assigned to it yet, then this method will create and save the tab, otherwise it will update the tab.
   * @param t is the tab you wish to update.
   * @throws PersistenceRuntimeException
   */
  @Transaction
  void updateTab(Tab t) throws PersistenceRuntimeException;

  /**
   * Change the navigation order of the tab
   * @param tabId - Id of tab to be reordered
   * @param newPos - new position in sequence (0 based)
   * @throws PersistenceException
   */
  void repositionTab(Id tabId, int newPos) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the tab based on it's keys.
   * @param tabId is the primary key of the tab
   * @throws PersistenceRuntimeException
   */
  void deleteById(Id tabId) throws PersistenceRuntimeException;

  /**
   * Deletes the tab based on it's navigation item handle because that is unique.
   * @param navItemHandle is the String value associated with this tab
   * @throws PersistenceRuntimeException
   */
  void deleteByNavigationItemHandle(String navItemHandle) throws PersistenceRuntimeException;

  /**
   * Loads a tab based on the Tab type
   * @param tabType is the defined attribute for MOBILE_HOME Tab
   * @return tab that has the associated tabType
   * @throws KeyNotFoundException, PersistenceException
   */
  Tab loadByTabType(String tabType) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the tabTabGroup associated with the tab and tabGroup
   * @param tabId
   * @param tabGroupId
   * @return tabTabGroup that has the associated tabId and tabGroupId
   * @throws PersistenceRuntimeException, PersistenceException
   */
  String getTabTabGroupIdStr(Id tabId, Id tabGroupId) throws PersistenceRuntimeException, PersistenceException;
}
