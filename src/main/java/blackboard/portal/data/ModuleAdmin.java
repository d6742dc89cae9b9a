/*
 * Pairs one module id with one user id as two attributes of the inherited store, with getDataType
 * returning the class's single DataType.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A module that a user administers as a delegated administrator (a row of module_admin).
 */
public class ModuleAdmin extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ModuleAdmin.class);

  public ModuleAdmin()
  {
    super();
    // Both ids start unset and nothing here checks them, so a caller must set both before the
    // pairing means anything.
    _bbAttributes.setId("ModuleId", Id.UNSET_ID);
    _bbAttributes.setId("UserId", Id.UNSET_ID);
  }

  public Id getModuleId()
  {
    return _bbAttributes.getSafeId("ModuleId");
  }

  public void setModuleId(Id value)
  {
    _bbAttributes.setId("ModuleId", value);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id value)
  {
    _bbAttributes.setId("UserId", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
