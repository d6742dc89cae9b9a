package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import java.util.ArrayList;
import java.util.List;

/**
 * The column layout of a tab for one user or the default (a row of layout); the module layouts of each column are filled in by a heavy load.
 */
public class Layout extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Layout.class);

  /**
   * How the menu column width is measured.
   */
  public static final class WidthType extends BbEnum
  {
    public static final WidthType PERCENT = new WidthType("PERCENT");
    public static final WidthType PIXELS = new WidthType("PIXELS");
    public static final WidthType DEFAULT = (WidthType) defineDefault(PERCENT);

    private WidthType(String name)
    {
      super(name);
    }
  }

  public Layout()
  {
    super();
    // A new layout belongs to no family and no user until both ids are set.
    _bbAttributes.setId("LayoutFamilyId", Id.UNSET_ID);
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setBoolean("DefaultInd", false);
    _bbAttributes.setString("UIStyle", null);
    _bbAttributes.setInteger("ContentColumn1", 0);
    _bbAttributes.setInteger("ContentColumn2", 0);
    _bbAttributes.setInteger("ContentColumn3", 0);
    // Starts as the family type default, three columns, independent of the family it is later
    // joined to.
    _bbAttributes.setBbEnum("LayoutType", LayoutFamily.Type.DEFAULT);
    // A width of 0 with the PERCENT default type until set.
    _bbAttributes.setInteger("MenuColumnWidth", 0);
    _bbAttributes.setBbEnum("MenuColumnWidthType", WidthType.DEFAULT);
  }

  public Id getLayoutFamilyId()
  {
    return _bbAttributes.getSafeId("LayoutFamilyId");
  }

  public void setLayoutFamilyId(Id value)
  {
    _bbAttributes.setId("LayoutFamilyId", value);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id value)
  {
    _bbAttributes.setId("UserId", value);
  }

  public boolean getDefaultInd()
  {
    return _bbAttributes.getSafeBoolean("DefaultInd");
  }

  public void setDefaultInd(boolean value)
  {
    _bbAttributes.setBoolean("DefaultInd", value);
  }

  public String getUIStyle()
  {
    return _bbAttributes.getString("UIStyle");
  }

  public void setUIStyle(String value)
  {
    _bbAttributes.setString("UIStyle", value);
  }

  public int getContentColumn1()
  {
    return _bbAttributes.getSafeInteger("ContentColumn1");
  }

  public void setContentColumn1(int value)
  {
    _bbAttributes.setInteger("ContentColumn1", value);
  }

  public int getContentColumn2()
  {
    return _bbAttributes.getSafeInteger("ContentColumn2");
  }

  public void setContentColumn2(int value)
  {
    _bbAttributes.setInteger("ContentColumn2", value);
  }

  public int getContentColumn3()
  {
    return _bbAttributes.getSafeInteger("ContentColumn3");
  }

  public void setContentColumn3(int value)
  {
    _bbAttributes.setInteger("ContentColumn3", value);
  }

  public LayoutFamily.Type getLayoutType()
  {
    return (LayoutFamily.Type) _bbAttributes.getBbEnum("LayoutType");
  }

  public void setLayoutType(LayoutFamily.Type value)
  {
    _bbAttributes.setBbEnum("LayoutType", value);
  }

  public int getMenuColumnWidth()
  {
    return _bbAttributes.getSafeInteger("MenuColumnWidth");
  }

  public void setMenuColumnWidth(int value)
  {
    _bbAttributes.setInteger("MenuColumnWidth", value);
  }

  public WidthType getMenuColumnWidthType()
  {
    return (WidthType) _bbAttributes.getBbEnum("MenuColumnWidthType");
  }

  public void setMenuColumnWidthType(WidthType value)
  {
    _bbAttributes.setBbEnum("MenuColumnWidthType", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  // Number of content columns a layout starts with.
  private static final int COLUMN_COUNT = 3;

  /**
   * Not an attribute, so it is not persisted with the row. It stays empty until a heavy load fills
   * it.
   */
  private final List<List<ModuleLayout>> _columns = new ArrayList<List<ModuleLayout>>();

  /**
   * The module layouts of every column, indexed by column number.
   */
  public List<List<ModuleLayout>> getColumns()
  {
    // Pads to at least three columns, so indexes 0 to 2 always exist even when nothing was loaded.
    // Extra columns already present are kept.
    getColumn(COLUMN_COUNT - 1);
    return _columns;
  }

  /**
   * The module layouts of one column; a column beyond the last one is added.
   */
  public List<ModuleLayout> getColumn(int column)
  {
    // For example, getColumn(4) on an empty layout adds five lists. A negative column adds
    // nothing, and get then throws IndexOutOfBoundsException.
    while (_columns.size() <= column)
    {
      _columns.add(new ArrayList<ModuleLayout>());
    }
    return _columns.get(column);
  }

  /**
   * The module layout of the given module on this layout, or null when it is not placed.
   */
  public ModuleLayout findModuleLayoutFromModuleId(Id moduleId)
  {
    // Searches only columns already created. The first match in column order, then position order,
    // is returned.
    for (List<ModuleLayout> column : _columns)
    {
      for (ModuleLayout ml : column)
      {
        if (ml.getModuleId().equals(moduleId))
        {
          return ml;
        }
      }
    }
    return null;
  }

}
