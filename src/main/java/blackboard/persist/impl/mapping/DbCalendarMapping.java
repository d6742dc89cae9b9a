package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * null Calendar get<name>()<br>
 * <br><code>set<name>(Calendar calendar)</code>
 * 
 * 
 */
public class DbCalendarMapping extends DbOneColumnMapping
{
  /**
   * constructor for DbCalendarMapping.
   * @param strName the obbject field to set
   * @param strColumnName the name of the column to map the object field
   * @param eInsertUse DbMapping.USE_ALWAYS if the date field should be inserted into undelying DDL
   * @param eUpdateUse DbMapping.USE_ALWAYS if the date field should be used for updates
   * @param bPrimaryKey represents a field that is a primary key
   */
  public DbCalendarMapping(final String strName,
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
    // The timestamp is read with the driver's default time zone handling.
    Timestamp ts = rst.getTimestamp(getFullColumnName(strTableAlias));
    if (!rst.wasNull())
    {
      // The returned Calendar uses the JVM's default time zone and locale. Only its time is set
      // from the column.
      Calendar cal = Calendar.getInstance();
      cal.setTime(ts);
      return cal;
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
   * Marshalls the date to the prepared statement.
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
    // obj must be a Calendar or null.
    DbUtil.setCalendar (stmt, nStartPos, (Calendar)obj);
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
