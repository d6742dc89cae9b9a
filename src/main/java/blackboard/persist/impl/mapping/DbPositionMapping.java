/*
 * Integer mapping where a negative or missing position becomes -1 when read, and a negative or
 * null position is passed on as null when written.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbPositionMapping
  extends DbIntegerMapping
{
  public DbPositionMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
  

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
    throws SQLException
  {
    Object obj = super.unmarshall(container, rst, strTableAlias);
    
    // For example, a NULL column and a stored -5 both come back as -1, while a stored 3 comes back
    // as 3.
    if ((obj != null) && (((Integer)obj).intValue() >= 0)) {
      return obj;
    }
    
    return Integer.valueOf(-1);
  }
  

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    Object value = null;
    
    // A -1 or null position reaches the parent marshall as null, so a negative value is never
    // bound.
    if ((obj != null) && (((Integer)obj).intValue() >= 0)) {
      value = obj;
    }
    
    return super.marshall(container, stmt, nStartPos, value);
  }
}
