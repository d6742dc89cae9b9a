package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * null Double get<name>()<br>
 * <br><code>set<name>(Double dNumber)</code>
 * 
 * 
 */
public class DbDoubleMapping extends DbOneColumnMapping
{
  /**
   * Constructor for DbDoubleMapping
   * @param strName The field name of member variable holding the value.
   * @param strColumnName The database table column name.
   * @param eInsertUse USE or DONT_USE for DDL operations
   * @param eUpdateUse USE or DONT_USE for UPDATE operations
   * @param bPrimaryKey Indicates that this column value is part of the primary key for the table.
   */
  public DbDoubleMapping(final String strName,
                         final String strColumnName,
                         final DbMapping.Use eInsertUse,
                         final DbMapping.Use eUpdateUse,
                         final boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * Unmarshalls results from database.
   *
   * @param container The container used to connect to the database.
   * @param rst The result set.
   * @param strTableAlias The alias to use for this table when getting teh full column name.
   * @return The object that was unmarshalled.
   * @exception SQLException an unexpected database error occurred.
   * @see DbMapping#unmarshall(Container container, ResultSet rst, String strTableAlias)
   */
  @Override
  public Object unmarshall(final Container container, final ResultSet rst, final String strTableAlias)
      throws SQLException
  {
    // getDouble returns 0 for SQL NULL, so wasNull() is what tells a stored zero apart from a
    // missing value.
    double dNumber = rst.getDouble(getFullColumnName(strTableAlias));
    if (!rst.wasNull())
    {
      return new Double(dNumber);
    }

    return null;
  }

  /**
   * Unmarshalls results from stored procedure.
   *
   * @param container The container used to connect to the database.
   * @param stmt The statement.
   * @param nStartPos The start position for this set of results.
   * @return The object that was unmarshalled.
   * @exception SQLException an unexpected database error occurred.
   * @exception PersistenceException an unexpected persistence error occurred.
   * @see DbMapping#unmarshall(Container container, CallableStatement stmt, int nStartPos)
   */
  @Override
  public Object unmarshall(final Container container, final CallableStatement stmt, final int nStartPos)
      throws SQLException, PersistenceException
  {
    // TODO implement
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Marshalls the number to the prepared statement.
   *
   * @param container The container used to connect to the database.
   * @param stmt The prepared statement.
   * @param nStartPos The start position for this set of columns.
   * @param obj The object associated with this mapping location.
   * @return The position after processing this mapping.
   * @exception SQLException an unexpected database error occurred.
   * @see DbMapping#marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
   */
  @Override
  public int marshall(final Container container, final PreparedStatement stmt, final int nStartPos, final Object obj)
    throws SQLException
  {
    // obj must be a Double or null. An Integer, for example, throws ClassCastException.
    DbUtil.setDouble(stmt, nStartPos, (Double)obj);
    return 1;
  }

  /**
   * Registers output parameters in the callable statement.
   *
   * @param stmt The statement to register the parameters with.
   * @param nStartPos The start position for this set of columns.
   * @exception SQLException an unexpected database error occurred.
   * @exception PersistenceException an unexpected persistence error occurred.  
   */
  @Override
  public void registerOutParameter(final CallableStatement stmt, final int nStartPos) throws SQLException, PersistenceException
  {
    // TODO implement
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }

}
