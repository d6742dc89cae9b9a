package blackboard.platform.listmanager;

import blackboard.persist.Id;

/**
 * Base class for counting members in a list or a materialized list.
 * 
 *
 */
public abstract class ListMemberCount {

  private Id _listId = null;

  /**
   * Starts at zero instead of null, but the setter accepts null.
   */
  private Integer _memberCount = 0;

  public void setListId( Id listId ) {
    _listId = listId;
  }

  public Id getListId() {
    return _listId;
  }

  public void setMemberCount( Integer memberCount ) {
    _memberCount = memberCount;
  }

  public Integer getMemberCount() {
    return _memberCount;
  }



}
