/*
 * A member of a materialized e-mail list, holding one address and the id of the list that owns it.
 * getDataType always returns the shared DATA_TYPE constant.
 */
package blackboard.platform.listmanager;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class EMailMLMember implements MaterializedListMember, Identifiable
{
  public static final DataType DATA_TYPE = new DataType(EMailMLMember.class);

  private Id _id;
  private String _email;
  /**
   * Id of the materialized list that this member belongs to, read and written through getMLId and
   * setMLId.
   */
  private Id _mLId;

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public Id getMLId()
  {
    return _mLId;
  }

  public void setMLId(Id mLId)
  {
    _mLId = mLId;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getEmail()
  {
    return _email;
  }

  public void setEmail(String email)
  {
    _email = email;
  }
}
