package blackboard.platform.attributelist;

import java.util.List;

/**
 * Simple model for a two-dimensional list of data.
 */
public interface AttributeListModel
{ 

  /**
   * Get the object contained by the row referenced by rowIndex within the table (list)
   */
  Object getCellValue(AttributeColumnDefinition column, int rowIndex);
  
  /**
   * @param rows the list of rows
   */
  void setRows(List<AttributeListItem> rows);
  
  /**
   * Get the columns contained in the list.
   */
  List<AttributeColumnDefinition> getColumns();
  
  /**
   * Get the rows contained in the list. Rows can be null.
   * @return the list of rows, or null of none 
   */
  List<AttributeListItem> getRows();
  
  /**
   * Get the object id of the base object contained by the row indicated by rowIndex
   */
  Object getBaseRowObjectId(int rowIndex);
  
  /**
   * Get the number of rows in this model.
   */
  int getSize();

}
