package blackboard.persist.impl.mapping;

import blackboard.data.BbLink;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Purpose of the class is to retrieve (unmarshall) or set (marshall) the values of a BbLink object field,
 * stored in a name, a url and a description column.
 */
public class DbBbLinkMapping extends AbstractDbMapping
{
  /**
   * The three columns are always read and written in the order name, url, description.
   */
  private String _strNameColumnName = null;
  private String _strUrlColumnName = null;
  private String _strDescColumnName = null;

  /**
   * constructor for DbBbLinkMapping.
   * @param strName the name of the link property
   * @param strNameColumnName the name of the column for the link name information
   * @param strUrlColumnName the name of the column for the link url information
   * @param strDescColumnName the name of the column for the link description information
   * @param eInsertUse DbMapping.USE_ALWAYS if the link properties should be inserted into DDL
   * @param eUpdateUse DbMapping.USE_ALWAYS if the link properties should be used for object updates
   * @param bPrimaryKey a flag to represent if the mapping is for the object primary key
   */
  public DbBbLinkMapping(final String strName,
                         final String strNameColumnName,
                         final String strUrlColumnName,
                         final String strDescColumnName,
                         final DbMapping.Use eInsertUse,
                         final DbMapping.Use eUpdateUse,
                         final boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _strNameColumnName = strNameColumnName;
    _strUrlColumnName = strUrlColumnName;
    _strDescColumnName = strDescColumnName;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#getColumns()
   */
  @Override
  public String[] getColumns()
  {
    // The order here matches the parameter offsets in marshall: name at +0, url at +1, description
    // at +2.
    String[] aColumns = { _strNameColumnName, _strUrlColumnName, _strDescColumnName };
    return aColumns;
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
    // Each column is checked with wasNull() straight after it is read, so SQL NULL is turned into
    // a Java null.
    String strName = rst.getString (buildColumnName(strTableAlias, _strNameColumnName));
    if (rst.wasNull())
    {
      strName = null;
    }
    String strUrl = rst.getString (buildColumnName(strTableAlias, _strUrlColumnName));
    if (rst.wasNull())
    {
      strUrl = null;
    }
    String strDesc = rst.getString (buildColumnName(strTableAlias, _strDescColumnName));
    if (rst.wasNull())
    {
      strDesc = null;
    }

    // A link is returned if any one of its three columns holds a value, so a row with only a URL
    // still gives a BbLink.
    if (strName == null && strUrl == null && strDesc == null)
    {
      return null;
    }

    return new BbLink(strName, strUrl, strDesc);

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
   * Marshalls the link to the prepared statement.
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
    if (obj != null)
    {
      // Name and description are bound as national-character strings, which needs a
      // DatabaseContainer. The URL is bound as a plain string.
      DbUtil.setNString (stmt, nStartPos, ((BbLink)obj).getName(), ((DatabaseContainer)container).getBbDatabase().isOracle());
      DbUtil.setString (stmt, nStartPos + 1, ((BbLink)obj).getUrl());
      DbUtil.setNString (stmt, nStartPos + 2, ((BbLink)obj).getDescription(), ((DatabaseContainer)container).getBbDatabase().isOracle());
    }
    else
    {
      // A null link still binds all three placeholders to null, so the statement stays complete.
      DbUtil.setNString (stmt, nStartPos, null, ((DatabaseContainer)container).getBbDatabase().isOracle());
      DbUtil.setString (stmt, nStartPos + 1, null);
      DbUtil.setNString (stmt, nStartPos + 2, null, ((DatabaseContainer)container).getBbDatabase().isOracle());
    }
    // Always 3, the same as the length of getColumns().
    return 3;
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
