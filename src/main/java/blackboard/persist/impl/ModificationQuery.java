package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class ModificationQuery 
  extends Query
{
  /** The number of rows modified **/
  protected int _nRowsModified = 0;

  /**
   * Return the number of rows modified
   * 
   * @return
   */
  public int getRowsModified()
  {
    return _nRowsModified;
  }
  
  /**
   * Return the statement handle as a prepared statement
   */
  protected PreparedStatement getStatement()
  {
    return (PreparedStatement)getStatementHandle();
  }
  
  /**
   * @see blackboard.persist.impl.Query#doExecute(java.sql.Connection)
   */
  protected void doExecute(Connection con)
    throws SQLException, PersistenceException
  {
    _nRowsModified = getStatement().executeUpdate();
  }
}
