/*
 * Member count for a list definition that keeps the definition id in the inherited list id slot
 * and adds a refreshable flag, which defaults to false.
 */
package blackboard.platform.listmanager;

import blackboard.persist.Id;

public class ListDefinitionMemberCount extends ListMemberCount {

  private boolean _refreshable = false;

  public Id getListDefId() {
    return super.getListId();
  }


  public void setListDefId(Id listDefId) {
    setListId(listDefId);
  }

  public boolean getRefreshable() {
    return _refreshable;
  }

  public void setRefreshable(boolean refreshable) {
    _refreshable = refreshable;
  }
  
  
}
