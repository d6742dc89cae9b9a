/*
 * Places one module on one layout through id, column, position and flag attributes seeded in the
 * constructor. Layout.getColumn hands out lists of these, and Layout.findModuleLayoutFromModuleId
 * matches them on getModuleId. The plain field _isRequired sits outside the attribute store, and
 * isRemovable is simply its negation.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The place of a module on a layout: column, position, minimized (a row of module_layout).
 */
public class ModuleLayout extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ModuleLayout.class);

  public ModuleLayout()
  {
    super();
    _bbAttributes.setId("ModuleId", Id.UNSET_ID);
    _bbAttributes.setId("LayoutId", Id.UNSET_ID);
    // Column number and position both start at zero until set.
    _bbAttributes.setInteger("ColumnNumber", 0);
    _bbAttributes.setInteger("Position", 0);
    _bbAttributes.setBoolean("ManuallyAddedInd", false);
    _bbAttributes.setBoolean("MinimizedInd", false);
  }

  public Id getModuleId()
  {
    return _bbAttributes.getSafeId("ModuleId");
  }

  public void setModuleId(Id value)
  {
    _bbAttributes.setId("ModuleId", value);
  }

  public Id getLayoutId()
  {
    return _bbAttributes.getSafeId("LayoutId");
  }

  public void setLayoutId(Id value)
  {
    _bbAttributes.setId("LayoutId", value);
  }

  public int getColumnNumber()
  {
    return _bbAttributes.getSafeInteger("ColumnNumber");
  }

  public void setColumnNumber(int value)
  {
    _bbAttributes.setInteger("ColumnNumber", value);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  public void setPosition(int value)
  {
    _bbAttributes.setInteger("Position", value);
  }

  public boolean getManuallyAddedInd()
  {
    return _bbAttributes.getSafeBoolean("ManuallyAddedInd");
  }

  public void setManuallyAddedInd(boolean value)
  {
    _bbAttributes.setBoolean("ManuallyAddedInd", value);
  }

  public boolean getMinimizedInd()
  {
    return _bbAttributes.getSafeBoolean("MinimizedInd");
  }

  public void setMinimizedInd(boolean value)
  {
    _bbAttributes.setBoolean("MinimizedInd", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  // Whether the layout family requires this module; not a column of module_layout.
  private boolean _isRequired = false;

  public boolean isMinimized()
  {
    // The same value as getMinimizedInd under a second name.
    return getMinimizedInd();
  }

  public boolean getIsRequired()
  {
    return _isRequired;
  }

  /**
   * Set only by callers; a new object holds false, so it counts as removable until marked
   * required.
   */
  public void setIsRequired(boolean isRequired)
  {
    _isRequired = isRequired;
  }

  /**
   * A required module cannot be removed from the layout.
   */
  public boolean isRemovable()
  {
    // With the default false, a new ModuleLayout returns true here.
    return !_isRequired;
  }

}
