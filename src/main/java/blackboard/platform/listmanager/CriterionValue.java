/*
 * A plain holder for one value of a list criterion: its own id, the string value and the id of the
 * criterion it belongs to.
 */
package blackboard.platform.listmanager;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class CriterionValue
{
  public static final DataType DATA_TYPE = new DataType(CriterionValue.class);

  /**
   * These fields are package-private, so code in this package can read and write them without the
   * accessors.
   */
  Id _id;
  String _value;
  Id _listCriterionId;

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    _value = value;
  }

  public Id getListCriterionId()
  {
    return _listCriterionId;
  }

  public void setListCriterionId(Id listCriterionId)
  {
    _listCriterionId = listCriterionId;
  }
}
