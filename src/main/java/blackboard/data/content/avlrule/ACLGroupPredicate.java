/*
 * One group entry of an access-list rule. It holds a pair of ids, the criterion it belongs to
 * (CriteriaId) and the group, as attributes in the inherited _bbAttributes store. Both ids are
 * seeded to UNSET_ID, and DATA_TYPE names the class to the persistence layer.
 */
package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ACLGroupPredicate extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ACLGroupPredicate.class);

  public ACLGroupPredicate()
  {
    _bbAttributes.setId("CriteriaId", Id.UNSET_ID);
    _bbAttributes.setId("GroupId", Id.UNSET_ID);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCriteriaId()
  {
    return _bbAttributes.getSafeId("CriteriaId");
  }

  public void setCriteriaId(Id value)
  {
    _bbAttributes.setId("CriteriaId", value);
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId("GroupId");
  }

  public void setGroupId(Id value)
  {
    _bbAttributes.setId("GroupId", value);
  }

}
