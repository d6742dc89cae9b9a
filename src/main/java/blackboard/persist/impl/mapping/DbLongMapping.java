/*
 * Reads and writes a single column as a nullable Long; the CallableStatement paths are not
 * supported and throw RuntimeException.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbLongMapping
  extends DbOneColumnMapping
{
  public DbLongMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
  

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
    throws SQLException
  {
    // getLong yields 0 for SQL NULL, so wasNull is checked right after it to return null instead
    // of a false 0.
    long lNumber = rst.getLong(getFullColumnName(strTableAlias));
    
    if (!rst.wasNull()) {
      return Long.valueOf(lNumber);
    }
    return null;
  }
  

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }
  

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException
  {
    // The value is cast to Long, so callers must pass a Long or null; one parameter is always
    // consumed.
    DbUtil.setLong(stmt, nStartPos, (Long)obj);
    return 1;
  }
  

  public void registerOutParameter(CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }
}
