package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * null Boolean get<name>()<br>
 * <br><code>set<name>(Boolean bool)</code>
 * 
 * 
 */
public class DbBooleanMapping extends DbOneColumnMapping
{
  /**
   * Constructs a boolean mapping.
   * @param strName The name of the member variable for this attribute.
   * @param strColumnName The name of the database column mapped to this attribute.
   * @param eInsertUse USE or DONT_USE for inserts.
   * @param eUpdateUse USE or DONT_USE for updates.
   * @param bPrimaryKey Indicates is this value is part of the primary key.
   */
  public DbBooleanMapping(final String strName,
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
   * @param strTableAlias The table alias to use when getting the column name.
   * @return The object that was unmarshalled.
   * @exception SQLException an unexpected database error occurred.
   * @see DbMapping#unmarshall(Container container, ResultSet rst, String strTableAlias)
   */
  @Override
  public Object unmarshall(final Container container, final ResultSet rst, final String strTableAlias)
      throws SQLException
  {
    // The value is read as a string, so it works with character flag columns and not with native
    // boolean types.
    String strBool = rst.getString(getFullColumnName(strTableAlias));
    if (!rst.wasNull())
    {
      // Only "y", "true" and "yes", in any case, count as true. Any other non-null text, including
      // "1", is false.
      return strBool.equalsIgnoreCase("y") || strBool.equalsIgnoreCase("true") || strBool.equalsIgnoreCase("yes");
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
   * Marshalls the boolean to the prepared statement.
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
    // obj must be a Boolean or null.
    DbUtil.setBoolean (stmt, nStartPos, (Boolean)obj);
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
