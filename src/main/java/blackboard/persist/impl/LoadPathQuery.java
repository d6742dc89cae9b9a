package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class selects mutiple rows from a table with the path information attached: the ancestors of the target row,
 * found through the "x_<table name>" table, plus the target row itself. Each row gets a field of type int named
 * 'distance' (0 for the target row), and the rows are sorted by distance, farthest first.
 */
public class LoadPathQuery extends UnmarshallSelectQuery
{
  DbObjectMap _map;
  String _table;
  String _alias;
  String _xalias;
  String _xtable;
  Id _targetId;
  
  public LoadPathQuery(DbObjectMap map, String alias, Id targetId)
  {
    _map = map;
    _alias = alias;
    _table = _map.getTableName();
    // The ancestor table name is derived, so a map for table "foo" reads from "x_foo"; the alias
    // "a" becomes "xa".
    _xtable = "x_"+ _table;
    _xalias = "x" + _alias;
    _targetId = targetId;
  }
  
  protected DbUnmarshaller createUnmarshaller()
  {
    return new DbBbObjectMapUnmarshaller(_map, _alias);
  }
  
  /**
   * Both parameters get the target id: the first finds its ancestors via descendant_pk1, the
   * second selects the target itself with distance 0. With ancestors at distances 2 and 1, rows
   * come back 2, 1, 0.
   */
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    StringBuilder sql = new StringBuilder();
    sql.append("select ")
     .append(_map.getSelectColumnListSql(_alias))
     .append(", "+_xalias+".distance distance ")
     .append("from ")
     .append(_map.getTableName(_alias))
     .append(", "+_xtable+" "+_xalias+" ")
     .append("where " + _xalias + ".ancestor_pk1 = "+_alias+".pk1 and ")
     .append(_xalias + ".descendant_pk1 = ? ")
     .append("union all ")
     .append("select ")
     .append(_map.getSelectColumnListSql(_alias))
     .append(", 0 "+"distance ")
     .append("from ")
     .append(_map.getTableName(_alias))
     .append(" where pk1 = ? order by distance desc");
           
    PreparedStatement stmt = con.prepareStatement(sql.toString());
    Bb5Util.setId(stmt, 1, _targetId);
    Bb5Util.setId(stmt, 2, _targetId);
    return stmt;
  }
}
