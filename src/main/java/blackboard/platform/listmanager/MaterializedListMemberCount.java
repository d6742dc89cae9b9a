package blackboard.platform.listmanager;

import blackboard.persist.Id;

/**
 * Member count subclass to handle lists for materialized lists.
 * 
 *
 */
public class MaterializedListMemberCount extends ListMemberCount {

  /**
   * The materialized list id is stored in the base class list id.
   */
  public Id getMaterializedListId() {
    return super.getListId();
  }

  public void setMaterializedListId( Id materializedListId ) {
    setListId(materializedListId);
  }
  
}
