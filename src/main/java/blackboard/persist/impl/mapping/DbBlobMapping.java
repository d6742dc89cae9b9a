package blackboard.persist.impl.mapping;

import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * null byte[] getBlob()<br>
 * <br><code>setBlob(byte[] aByte)</code>
 * 
 *
 */
public class DbBlobMapping extends DbOneColumnMapping implements IDbLobMapping
{
  /**
   * Constructs a blob mapping.
   * @param strName The name of the member variable for this attribute.
   * @param strColumnName The name of the database column mapped to this attribute.
   * @param eInsertUse USE or DONT_USE for inserts.
   * @param eUpdateUse USE or DONT_USE for updates.
   * @param bPrimaryKey Indicates is this value is part of the primary key.
   */
  public DbBlobMapping(final String strName,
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
   * @exception PersistenceException an unexpected persistence error occurred.
   * @see DbMapping#unmarshall(Container container, ResultSet rst, String strTableAlias)
   */
  @Override
  public Object unmarshall(final Container container, final ResultSet rst, final String strTableAlias)
      throws SQLException, PersistenceException
  {
    // A ConstraintViolationException raised while reading the blob is treated as an absent value,
    // and null is returned.
    try
    {
      return DbUtil.getBlob(((DatabaseContainer)container).getBbDatabase(), rst, getFullColumnName(strTableAlias));
    }
    catch (ConstraintViolationException cve)
    {
      return null;
    }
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
   * Marshalls the blob to the prepared statement.
   *
   * @param container The container used to connect to the database.
   * @param stmt The prepared statement.
   * @param nStartPos The start position for this set of columns.
   * @param obj The object associated with this mapping location.
   * @return The position after processing this mapping.
   * @exception SQLException an unexpected database error occurred.
   * @exception PersistenceException an unexpected persistence error occurred
   * @see DbMapping#marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
   */
  @Override
  public int marshall(final Container container, final PreparedStatement stmt, final int nStartPos, final Object obj)
    throws SQLException, PersistenceException
  {
    // obj must be a byte[] or null. Any other type throws ClassCastException. container must be a
    // DatabaseContainer.
    DbUtil.setBlob (((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, (byte[])obj);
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

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.IDbLobMapping#getLobColumns()
   */
  @Override
  public String[] getLobColumns()
  {
    // A blob mapping has only one column, and that column is its single LOB column.
    return getColumns();
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#marshall(blackboard.persist.Container, java.sql.ResultSet, int, java.lang.Object)
   */
  @Override
  public int marshall(Container container, ResultSet rst, int nStartPos,
      Object obj) throws SQLException, PersistenceException
  {
    // This overload writes into an updatable ResultSet at column index nStartPos, not into a
    // statement parameter.
    DbUtil.setBlob(rst, nStartPos, (byte[]) obj); 
    return 1;
  }
}
