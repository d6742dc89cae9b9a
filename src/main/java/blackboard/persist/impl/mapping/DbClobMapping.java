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
 * null String get<name>()<br>
 * <br><code>set<name>(String str)</code>
 * 
 * 
 */
public class DbClobMapping extends DbOneColumnMapping implements IDbLobMapping, IDbStringMapping
{
  /**
   * The value is returned by isNString() and decides whether marshall uses the NCLOB setter or the
   * CLOB setter.
   */
  private boolean _bForceMultiByte = false;

  /**
   * constructor for DbClobMapping
   * @param strName the name of the obect field to map
   * @param strColumnName the database column to map to
   * @param eInsertUse DbMapping.USE_ALWAYS if the column should be included into DDL
   * @param eUpdateUse DbMapping.USE_ALWAYS if the string field should be included in the object updates
   * @param bPrimaryKey a value to indicate that this mapping represents a primary key
   */
  public DbClobMapping(final String strName,
                       final String strColumnName,
                       final DbMapping.Use eInsertUse,
                       final DbMapping.Use eUpdateUse,
                       final boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * constructor for DbClobMapping
   * @param strName the name of the object field to map
   * @param strColumnName the database column to map to
   * @param eInsertUse DbMapping.USE_ALWAYS if the column should be included into DDL
   * @param eUpdateUse DbMapping.USE_ALWAYS if the string field should be included in the object updates
   * @param bPrimaryKey a value to indicate that this mapping represents a primary key
   * @param bIsMultiByte a value indicating that this string could contain multibyte characters
   */
  public DbClobMapping(final String strName,
                       final String strColumnName,
                       final DbMapping.Use eInsertUse,
                       final DbMapping.Use eUpdateUse,
                       final boolean bPrimaryKey,
                       final boolean bIsMultiByte)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
    _bForceMultiByte = bIsMultiByte;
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
    try
    {
      // A ConstraintViolationException while reading is turned into null, in the same way as blob
      // columns.
      return DbUtil.getClob(((DatabaseContainer)container).getBbDatabase(), rst, getFullColumnName(strTableAlias));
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
   * Marshalls the string to the prepared statement.
   *
   * @param container The container used to connect to the database.
   * @param stmt The prepared statement.
   * @param nStartPos The start position for this set of columns.
   * @param obj The object associated with this mapping location.
   * @return The position after processing this mapping.
   * @exception SQLException an unexpected database error occurred.
   * @exception PersistenceException an unexpected persistence error occurred. 
   * @see DbMapping#marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
   */
  @Override
  public int marshall(final Container container, final PreparedStatement stmt, final int nStartPos, final Object obj)
    throws SQLException, PersistenceException
  {
    // container must be a DatabaseContainer for both branches.
    if  (isNString())
    {
      DbUtil.setNClob (((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, (String)obj);
    }
    else
    {
      DbUtil.setClob(((DatabaseContainer)container).getBbDatabase(), stmt, nStartPos, (String)obj);
    }
    return 1;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.IDbStringMapping#marshallAsString(blackboard.persist.Container, java.sql.PreparedStatement, int, java.lang.Object)
   */
  public int marshallAsString(final Container container, final PreparedStatement stmt, final int nStartPos, final Object obj)
  throws SQLException
  {
    // The text is bound as an ordinary string parameter and not as a LOB, and the multibyte flag
    // is ignored here.
    DbUtil.setString(stmt, nStartPos, (String)obj);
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
    return getColumns();
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#marshall(blackboard.persist.Container, java.sql.ResultSet, int, java.lang.Object)
   */
  @Override
  public int marshall(Container container, ResultSet rst, int nStartPos,
      Object obj) throws SQLException, PersistenceException
  {
    // This overload writes into an updatable ResultSet column and ignores the multibyte flag.
    DbUtil.setClob(rst, nStartPos, (String) obj); 
    return 1;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.IDbStringMapping#isNString()
   */
  @Override
  public boolean isNString()
  {
    return _bForceMultiByte;
  }

}
