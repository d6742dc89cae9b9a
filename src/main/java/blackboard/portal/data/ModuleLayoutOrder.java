package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import java.util.ArrayList;
import java.util.List;

/**
 * The module order of a layout, column by column, as saved in one go by ModuleLayoutOrderDbPersister.
 */
public class ModuleLayoutOrder extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ModuleLayoutOrder.class);

  public ModuleLayoutOrder()
  {
    super();
    _bbAttributes.setId("LayoutId", Id.UNSET_ID);
  }

  public Id getLayoutId()
  {
    return _bbAttributes.getSafeId("LayoutId");
  }

  public void setLayoutId(Id value)
  {
    _bbAttributes.setId("LayoutId", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Not an attribute; only the layout id is kept in the attributes, and the orders live in memory.
   */
  private final List<List<Id>> _columns = new ArrayList<List<Id>>();

  /**
   * The module ids of one column in their order; a column beyond the last one is added.
   */
  public List<Id> getColumn(int column)
  {
    // For example, getColumn(2) on an empty order adds three lists, so getNumberColumns becomes 3
    // even if columns 0 and 1 stay empty.
    while (_columns.size() <= column)
    {
      _columns.add(new ArrayList<Id>());
    }
    return _columns.get(column);
  }

  public int getNumberColumns()
  {
    // 0 until some column is asked for.
    return _columns.size();
  }

}
