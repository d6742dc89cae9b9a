package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DELETE on the table of a map, with AND-ed "attribute = value" conditions (or the query's own
 * criteria).
 */
public class SimpleDeleteQuery extends ModificationQuery
{
  private final DbObjectMap _map;

  public SimpleDeleteQuery(DbObjectMap map)
  {
    _map = map;
    // Registers the map so that attribute names used in addWhere can be resolved against its
    // table.
    getQuerySupport().getDbMappingQueryContext().registerMap(null, map);
  }

  public void addWhere(String attribute, Object value)
  {
    // Calls accumulate, so each one adds another condition to the same criteria.
    getCriteria().add(getCriteria().equal(attribute, value));
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    // Only the table is named here. The WHERE part comes from the criteria.
    return getQuerySupport().prepareStatement("DELETE FROM " + _map.getTableName(), con);
  }
}
