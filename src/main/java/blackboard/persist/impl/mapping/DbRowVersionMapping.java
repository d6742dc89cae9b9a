/*
 * Reads a RowVersion from one column, as a long on Oracle and as a string on other databases, and
 * writes it as a long. Insert and update use are fixed to NONE and the mapping is never a primary
 * key; the CallableStatement paths throw IllegalAccessError.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.RowVersion;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbRowVersionMapping
  extends DbOneColumnMapping
{
  public DbRowVersionMapping(String strName, String strColumnName)
  {
    super(strName, strColumnName, DbMapping.Use.NONE, DbMapping.Use.NONE, false);
  }
  

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException
  {
    // Accepts a RowVersion, whose getValue result is bound, or a raw Long; null or any other type
    // throws IllegalArgumentException before anything is bound.
    if (obj == null) {
      throw new IllegalArgumentException();
    }
    if ((obj instanceof RowVersion)) {
      obj = ((RowVersion)obj).getValue();
    } else if (!(obj instanceof Long)) {
      throw new IllegalArgumentException();
    }
    DbUtil.setLong(stmt, nStartPos, (Long)obj);
    return 1;
  }
  

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
    throws SQLException
  {
    String columnName = getFullColumnName(strTableAlias);
    // The container is cast to DatabaseContainer, so any other container type fails here; the
    // database type decides how the column is read.
    if (((DatabaseContainer)container).getBbDatabase().isOracle())
    {
      return new RowVersion(DbUtil.getLong(rst, columnName));
    }
    
    return new RowVersion(DbUtil.getString(rst, columnName));
  }
  

  public void registerOutParameter(CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    throw new IllegalAccessError("not implemented");
  }
  

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    throw new IllegalAccessError("not implemented");
  }
}
