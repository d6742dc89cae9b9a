/*
 * Links one module to one layout family through two id attributes of the inherited store, each
 * read and written by name through a getter and setter pair.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A module that every layout of a family must show (a row of layout_family_req_module).
 */
public class LayoutFamilyRequiredModule extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(LayoutFamilyRequiredModule.class);

  public LayoutFamilyRequiredModule()
  {
    super();
    // Both ids start as Id.UNSET_ID, so a new object names neither a family nor a module until a
    // caller sets them.
    _bbAttributes.setId("LayoutFamilyId", Id.UNSET_ID);
    _bbAttributes.setId("ModuleId", Id.UNSET_ID);
  }

  public Id getLayoutFamilyId()
  {
    return _bbAttributes.getSafeId("LayoutFamilyId");
  }

  public void setLayoutFamilyId(Id value)
  {
    _bbAttributes.setId("LayoutFamilyId", value);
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
