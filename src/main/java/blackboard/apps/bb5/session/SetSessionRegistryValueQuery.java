/*
 * Stores one key/value pair for a numeric session id by calling the session_inds_cr stored
 * procedure. The call text depends on the database: SQL Server takes three arguments, Oracle takes
 * four, and any other type throws a RuntimeException. prepareStatement must run before doExecute,
 * because it creates _callStmt and binds the session id, key and value that doExecute then
 * executes.
 */
package blackboard.apps.bb5.session;

import blackboard.db.DbUtil;
import blackboard.persist.impl.Query;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Private query helper to store a session registry value.
 */
@Deprecated
class SetSessionRegistryValueQuery extends Query
{
  private final int _bbSessionId;
  private final String _key;
  private final String _value;
  private CallableStatement _callStmt;

  public SetSessionRegistryValueQuery(int bbSessionId, String key, String value)
  {
    _bbSessionId = bbSessionId;
    _key = key;
    _value = value;
  }

  /**
   * Deletes the entry with a matching session id and indicator name; it has two bind parameters.
   */
  protected final String getDeleteSql()
  {
    return "delete from session_inds where sesn_session_id=? and ind_name=?";
  }

  protected final String getStoredProcedureSql()
  {
    if (_bbDatabase.isSqlServer())
    {
      return "{call session_inds_cr( ?, ?, ? )}";
    }
    if (_bbDatabase.isOracle())
    {
      return "{call session_inds_cr( ?, ?, ?, ? )}";
    }
    throw new RuntimeException("Unsupported Database Type: " + _bbDatabase.getDatabaseType());
  }

  @Override
  protected Statement prepareStatement(Connection con)
    throws SQLException
  {
    _callStmt = con.prepareCall(getStoredProcedureSql());
    DbUtil.setInteger(_callStmt, 1, _bbSessionId);
    DbUtil.setString(_callStmt, 2, _key);
    DbUtil.setString(_callStmt, 3, _value);
    // Oracle's procedure has an extra integer out parameter
    if (_bbDatabase.isOracle())
    {
      _callStmt.registerOutParameter(4, java.sql.Types.INTEGER);
    }
    return _callStmt;
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.impl.Query#doExecute(java.sql.Connection)
   */
  @Override
  public void doExecute(Connection con)
    throws SQLException
  {
    try
    {
      _callStmt.execute();
    }
    finally
    {
      // The statement is closed even when execution fails, so a query object cannot be executed
      // twice without being prepared again.
      DbUtil.closeStatement(_callStmt);
    }
  }
}
