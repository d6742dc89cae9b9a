/*
 * Records that a module belongs to a module group through two id attributes, ModuleGroupId and
 * ModuleId, each reached by name through the inherited store.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Membership of a module in a module group (a row of module_module_group).
 */
public class ModuleModuleGroup extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ModuleModuleGroup.class);

  public ModuleModuleGroup()
  {
    super();
    // Both ids start as Id.UNSET_ID, and the class has no constructor that takes them, so a caller
    // must set both.
    _bbAttributes.setId("ModuleGroupId", Id.UNSET_ID);
    _bbAttributes.setId("ModuleId", Id.UNSET_ID);
  }

  public Id getModuleGroupId()
  {
    return _bbAttributes.getSafeId("ModuleGroupId");
  }

  public void setModuleGroupId(Id value)
  {
    _bbAttributes.setId("ModuleGroupId", value);
  }

  public Id getModuleId()
  {
    return _bbAttributes.getSafeId("ModuleId");
  }

  public void setModuleId(Id value)
  {
    _bbAttributes.setId("ModuleId", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
