/*
 * Records which tab-tab-group was chosen for each tab group in UserDataService's TEMPORARY scope,
 * under a key built from the constant prefix plus the group's external id string. The setter
 * stores the tab-tab-group's pk1 as an int, and the getter reads it back, returning -1 when
 * nothing is stored. Both methods rethrow any failure as a PersistenceRuntimeException.
 */
package blackboard.platform.navigation.tab;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.platform.session.UserDataService;
import blackboard.platform.session.UserDataServiceFactory;

public class UserTabTabGroupUtil
{
  public static final String TAB_TAB_GROUP_FOR_TAB_GRP = "tab_tab_group_for";

  public static void setTabTabGroupForTabGroup( Id tabGroupId, Id tabTabGroupId )
  {
    try
    {
      // The cast requires a PkId; any other Id type throws ClassCastException, which the catch
      // below rewraps.
      int tabTabGrpId = ((PkId)tabTabGroupId).getPk1();

      UserDataService userDataService = UserDataServiceFactory.getInstance();
      String key = TAB_TAB_GROUP_FOR_TAB_GRP + tabGroupId.getExternalString();
      userDataService.setInt( key, tabTabGrpId, UserDataService.Scope.TEMPORARY );
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException( e );
    }
  }

  public static int getTabTabGroupForTabGroup( Id tabGroupId )
  {
    int tabTabGroupId = -1;

    try
    {
      UserDataService userDataService = UserDataServiceFactory.getInstance();
      String key = TAB_TAB_GROUP_FOR_TAB_GRP + tabGroupId.getExternalString();
      tabTabGroupId = userDataService.getInt( key, UserDataService.Scope.TEMPORARY, -1 );
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException( e );
    }

    return tabTabGroupId;
  }

}
