/*
 * Serves a table from the column and row lists given at construction, keeping those list
 * references rather than copies. Cell lookups read a row's value map by the column's name, and
 * both row accessors check the index against the current row list first.
 */
package blackboard.platform.attributelist;

import blackboard.persist.Id;

import java.util.List;

/**
 * Default implementation of AttributeListModel
 */
public class DefaultAttributeListModel implements AttributeListModel
{
  private List<AttributeListItem> _rows;
  
  private List<AttributeColumnDefinition> _columns;
  
  public DefaultAttributeListModel(List<AttributeColumnDefinition> columns, List<AttributeListItem> rows)
  {
    setRows(rows);
    setColumns(columns);
  }
  
  @Override
  public void setRows(List<AttributeListItem> rows)
  {
    _rows = rows;
  }

  public void setColumns(List<AttributeColumnDefinition> cols)
  {
    _columns = cols;
  }
  
  @Override
  public List<AttributeColumnDefinition> getColumns()
  {
    return _columns;
  }

  
  @Override
  public Object getCellValue(AttributeColumnDefinition column, int rowIndex) throws IndexOutOfBoundsException
  {
    validateRowIndex(rowIndex);
    
    AttributeListItem row = _rows.get(rowIndex);
    // Returns null when the row has no value under that column's name.
    return row.getValues().get(column.getColumnName());
  }
  
  @Override
  public int getSize()
  {
    return _rows == null ? 0 : _rows.size();
  }


  @Override
  public Id getBaseRowObjectId(int rowIndex) throws IndexOutOfBoundsException
  {
    validateRowIndex(rowIndex);
    return _rows.get(rowIndex).getBaseObjectId();
  }


  @Override
  public List<AttributeListItem> getRows()
  {
    return _rows;
  }
  
  @Override
  public String toString()
  {
    return "DefaultListModel [columns: " + _columns + "; rows" + _rows + "]";
  }
  
  private void validateRowIndex(int rowIndex) throws IndexOutOfBoundsException
  {
    // Rejects every access while rows are null and any index at or past the size; with three rows,
    // index 3 gives 4 > 3 and throws.
    if (_rows == null || rowIndex +1 > _rows.size())
    {
      throw new IndexOutOfBoundsException("Row index " + rowIndex + " exceeds the bounds of this model (size " + getSize() + ")");
    }
  }
}
