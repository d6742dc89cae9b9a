package blackboard.persist.impl.external;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.util.StringUtil;

/**
 * This is exposed to templates as map, map1 and so on. It records alias and usage so that
 * unmarshalling later matches what was rendered.
 */
public class SqlMapWrapper
{
  private DbObjectMap _map = null;
  private Object _obj = null;
  private String _tableAlias = null;
  private boolean _includedInSelect = false;

  public SqlMapWrapper(DbObjectMap map, Object obj)
  {
    _map = map;
    _obj = obj;
  }

  /**
   * Retrieves the DbObjectMap instance honored by this SqlMapWrapper.
   *
   * @return The DbObjectMap.
   */
  public DbObjectMap getMap()
  {
    return _map;
  }

  /**
   * Retrieves the object instance honored by this SqlMapWrapper.
   *
   * @return The associated object.
   */
  public Object getObject()
  {
    return _obj;
  }

  public String getTableAlias()
  {
    return _tableAlias;
  }

  public boolean wasIncludedInSelect()
  {
    return _includedInSelect;
  }

  /**
   * Produces the column list SQL based upon the DbObjectMap honored by this MapWrapper.
   *
   * @return The SQL of the select column list.
   */
  public String getColumns()
  {
    // Calling this, even just once, marks the map for automatic unmarshalling.
    _includedInSelect = true;

    if(StringUtil.notEmpty(_tableAlias))
      return _map.getSelectColumnListSql(_tableAlias);
    return _map.getSelectColumnListSql();
  }

  /**
   * Produces the column list SQL based upon the DbObjectMap honored by this MapWrapper.
   *
   * @param tableAlias A table alias to prefix to all column names.
   * @return The SQL of the select column list.
   */
  public String getColumns(String tableAlias)
  {
    // The alias is stored for later calls. Calling getTable(alias) first makes a plain
    // getColumns() reuse that alias.
    _tableAlias = tableAlias;
    return getColumns();
  }

  /**
   * Produces the table name or an SQL inline view statement followed by the table alias.
   *
   * @return The table or view name.
   */
  public String getTable()
  {
    //If we have a table alias defined, let the map render the table with it.
    if(StringUtil.notEmpty(_tableAlias))
    {
      return _map.getTableName(_tableAlias);
    }

    return _map.getTableName();
  }

  /**
   * Produces the table name or an SQL inline view statement followed by the table alias.  The
   * alias is applied to all columns included in the result set.
   *
   * @return The table or view name.
   */
  public String getTable(String tableAlias)
  {
    // The alias set here also applies to later getColumns() calls and to the unmarshaller's column
    // names.
    _tableAlias = tableAlias;
    return getTable();
  }
}
