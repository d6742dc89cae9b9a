package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Float mapping object used when couple with a DbContainerStorage object. The class <b>DOES
 * NOT</b> take into account the active insert and update sections.
 */
public class DbFloatMapping extends DbOneColumnMapping
{
  /**
   * Constructor->For details: see {@link DbMapping}.
   */
  public DbFloatMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  //
  // DbMapping.
  //
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    // getFloat returns 0 for SQL NULL, so wasNull is the only way to tell a stored zero from a
    // missing value.
    float fNumber = rst.getFloat(getFullColumnName(strTableAlias));
    if(!rst.wasNull())
    {
      return new Float(fNumber);
    }
    // A NULL column maps to a null Float rather than to 0.0.
    return null;
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    // Binds exactly one placeholder; the return value tells the caller how far to advance the
    // parameter index.
    DbUtil.setFloat(stmt, nStartPos, (Float)obj);
    return 1;
  }

  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    // We are not setting up out parameter support on marshalling / unmarshalling for now.
    //
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }
}
