/*
 * Holds one observer-to-user link as two Id attributes kept in the inherited _bbAttributes under
 * the keys "ObserverId" and "UsersId", the same names ObserverAssociationDbMap uses as property
 * names for its columns.
 */
package blackboard.persist.user.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Class which represents an observer-to-observee mapping.
 */
public class BbObserverAssociation extends BbObject
{ 
  public BbObserverAssociation()
  {
    super();

    // Both ids begin as Id.UNSET_ID, so a new association already has both attributes before any
    // setter runs.
    _bbAttributes.setId("ObserverId", Id.UNSET_ID);
    _bbAttributes.setId("UsersId", Id.UNSET_ID);
  }
  
  /* (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getObserverId()
  {
    return _bbAttributes.getId("ObserverId");
  }  
  
  public void setObserverId(Id observerId)
  {
    _bbAttributes.setId("ObserverId", observerId);
  }
  
  public Id getUsersId()
  {
    return _bbAttributes.getId("UsersId");
  }
  
  public void setUsersId(Id userId)
  {
    _bbAttributes.setId("UsersId", userId);
  }

  public Id getDataSourceId()
  {
    return _bbAttributes.getId("UsersId");
  }
  
  public void setDataSourceId(Id userId)
  {
    _bbAttributes.setId("UsersId", userId);
  }

  public static final DataType DATA_TYPE = new DataType(BbObserverAssociation.class);
}
