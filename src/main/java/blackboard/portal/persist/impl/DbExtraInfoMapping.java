package blackboard.portal.persist.impl;

import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.portal.data.ExtraInfo;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Clob mapping that stores an ExtraInfo in its external string form.
 *  
 */
public class DbExtraInfoMapping extends DbClobMapping
{
  /**
   * Constructor for the DbExtraInfoMapping object
   * 
   * @param strName
   *          Name of the mapped field
   * @param strColumnName
   *          Name of the column in the table
   * @param eInsertUse
   *          Specifies whether the column is used in an insert
   * @param eUpdateUse
   *          Specifies whether the column is used in an update, or not at all
   * @param bPrimaryKey
   *          Whether the mapping is for a primary key
   */
  public DbExtraInfoMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    // The trailing true is passed to every DbClobMapping made through this class; callers cannot
    // change it.
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey, true);
  }

  /**
   * Reads the clob column and parses it into an ExtraInfo; returns null on a
   * ConstraintViolationException.
   */
  @Override
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    try
    {
      // The clob text is parsed with ExtraInfo.fromExternalString, the reverse of the
      // toExternalString used by marshall.
      return ExtraInfo.fromExternalString(DbUtil.getClob(((DatabaseContainer) container).getBbDatabase(), rst, getFullColumnName(strTableAlias)));
    }
    catch (ConstraintViolationException cve)
    {
      // A ConstraintViolationException while reading gives a null ExtraInfo instead of an error.
      return null;
    }
  }

  /**
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container,
   *      java.sql.CallableStatement, int)
   */
  @Override
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException,
      PersistenceException
  {
    // Stored procedure results cannot carry this mapping; any such use fails at run time.
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Writes the ExtraInfo in its external string form.
   */
  @Override
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException,
      PersistenceException
  {
    // obj must be an ExtraInfo; null or another type throws before anything is written.
    return super.marshall(container, stmt, nStartPos, ((ExtraInfo) obj).toExternalString());
  }

  @Override
  @Deprecated
  public int marshall(Container container, ResultSet rst, int nStartPos, Object obj) throws SQLException,
      PersistenceException
  {
    // Same conversion as the PreparedStatement form, so reads and writes stay in one string
    // format.
    return super.marshall(container, rst, nStartPos, ((ExtraInfo) obj).toExternalString());
  }

  /**
   * @see blackboard.persist.impl.mapping.DbMapping#registerOutParameter(java.sql.CallableStatement,
   *      int)
   */
  @Override
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
  {
    // This mapping cannot be used as a stored procedure output parameter.
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }
}
