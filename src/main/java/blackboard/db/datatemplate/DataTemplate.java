/*
 * Holds the parsed description of one seeded table. It keeps the table name, the
 * insert-via-procedure and read-only flags, and the header, key and update column lists. Callers
 * fill those lists through the mutable lists the getters return. getColumnPosition maps a column
 * name to its index in the header list, building a name-to-index map on first use, so the header
 * must be complete before the first lookup.
 */
package blackboard.db.datatemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataTemplate
{
  private final String _tableName;
  private final List<String> _columnNames;
  private final List<String> _keyColumnNames;
  private final List<String> _updateColumnNames;
  private final boolean _insertViaProc;
  private final boolean _readonly;
  /**
   * Stays null until the first getColumnPosition call, which builds it once; it is never rebuilt
   * afterwards.
   */
  private Map<String, Integer> _columnPositionMap;

  public DataTemplate(String tableName, boolean insertViaProc, boolean readonly)
  {
    _tableName = tableName;
    _columnNames = new ArrayList<String>();
    _keyColumnNames = new ArrayList<String>();
    _updateColumnNames = new ArrayList<String>();
    _columnPositionMap = null;
    _insertViaProc = insertViaProc;
    _readonly = readonly;
  }

  public String getTableName()
  {
    return _tableName;
  }
  
  public boolean getInsertViaStoredProcedure()
  {
    return _insertViaProc;
  }
  
  public boolean isReadonly()
  {
    return _readonly;
  }

  /**
   * Returns the live list rather than a copy; the updater appends the template file's header
   * columns to it.
   */
  public List<String> getColumnNames()
  {
    return _columnNames;
  }

  public List<String> getKeyColumnNames()
  {
    return _keyColumnNames;
  }

  public List<String> getUpdateColumnNames()
  {
    return _updateColumnNames;
  }

  public int getColumnPosition(String columnName)
  {
    // Only the argument is lower-cased. Stored names are matched exactly as added, so they must
    // already be lower-case, as the updater supplies them. An absent name yields -1.
    columnName = columnName.toLowerCase();
    int val = -1;
    
    // cache the value of _columnPositionMap the first time it is access to
    // speed up lookups
    
    if (null == _columnPositionMap)
    {
      Map<String, Integer> colMap = new HashMap<String, Integer>();
      for (int i = 0; i < _columnNames.size(); i++)
      {
        // With duplicate header names the later index wins; for example, [a, b, a] maps a to 2.
        colMap.put(_columnNames.get(i), i);
      }
      _columnPositionMap = colMap;
    }
    
    Integer positionFromMap = _columnPositionMap.get(columnName);
    if (null != positionFromMap)
    {
      val = positionFromMap;
    }
    
    return val;
  }
}
