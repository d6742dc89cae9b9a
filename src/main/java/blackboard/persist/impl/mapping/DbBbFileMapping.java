package blackboard.persist.impl.mapping;

import blackboard.data.BbFile;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A mapping that collects multiple columns in a table for a BbFile-derived object.
 * 
 * It is the responsibilty of the user to load these columns.
 *
 */
public class DbBbFileMapping extends AbstractDbMapping
{
  /**
   * Null means the mapping has no size column, so getColumns, unmarshall and marshall all work on
   * the path column alone.
   */
  private String _strPathColumnName = null;
  private String _strSizeColumnName = null;
  /**
   * When set, the path is bound as a national-character string instead of a plain string.
   */
  private boolean _bForceMultiByte = false;

  /**
   * constructor for DbBbFileMapping.
   * @param strName name of the object field that the value is set on
   * @param strPathColumnName the column name for the file path information
   * @param strSizeColumnName the column name for the file size information
   * @param eInsertUse DbMapping.USE_ALWAYS if the value should be inserted on object ddl
   * @param eUpdateUse DbMapping.USE_ALWAYS if the value should be used on object updates
   * @param bPrimaryKey a flag to indicate that this mapping represents a primary key of the object
   */
  public DbBbFileMapping(final String strName,
                         final String strPathColumnName,
                         final String strSizeColumnName,
                         final DbMapping.Use eInsertUse,
                         final DbMapping.Use eUpdateUse,
                         final boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _strPathColumnName = strPathColumnName;
    _strSizeColumnName = strSizeColumnName;
  }

  /**
   * constructor for DbBbFileMapping.
   * @param strName name of the object field that the value is set on
   * @param strPathColumnName the column name for the file path information
   * @param strSizeColumnName the column name for the file size information
   * @param eInsertUse use of the value on inserts
   * @param eUpdateUse use of the value on updates
   * @param bPrimaryKey a flag to indicate that this mapping represents a primary key of the object
   * @param bIsMultiByte a flag indicating that the path could contain multibyte characters
   */
  public DbBbFileMapping(final String strName,
                         final String strPathColumnName,
                         final String strSizeColumnName,
                         final DbMapping.Use eInsertUse,
                         final DbMapping.Use eUpdateUse,
                         final boolean bPrimaryKey,
                         final boolean bIsMultiByte)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    _strPathColumnName = strPathColumnName;
    _strSizeColumnName = strSizeColumnName;
    _bForceMultiByte   = bIsMultiByte;
  }


  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#getColumns()
   */
  @Override
  public String[] getColumns()
  {
    // Both arrays are built on every call, and only one of them is returned.
    String[] aColumns1 = { _strPathColumnName, _strSizeColumnName };
    String[] aColumns2 = { _strPathColumnName };

    // The column count returned here has to match what marshall returns, 2 with a size column and
    // 1 without, so that later mappings bind at the right positions.
    if (_strSizeColumnName != null)
    {
      return aColumns1;
    }
    return aColumns2;
  }

  /**
   * Unmarshalls results from database.
   *
   * @param container The container used to connect to the database.
   * @param rst The result set.
   * @param strTableAlias The table alias to use to build the full column name.
   * @return The object that was unmarshalled.
   * @exception SQLException an unexpected database error occurred.
   * @see DbMapping#unmarshall(Container container, ResultSet rst, String strTableAlias)
   */
  @Override
  public Object unmarshall(final Container container, final ResultSet rst, final String strTableAlias)
      throws SQLException
  {
    // wasNull() is checked right after each get, because it only reports on the column that was
    // read last.
    String strPath = rst.getString (buildColumnName(strTableAlias, _strPathColumnName));
    if (rst.wasNull())
    {
      strPath = null;
    }

    // -1 stands for an unknown size, used when there is no size column or when the size is SQL
    // NULL.
    long lSize = -1;

    if (_strSizeColumnName != null)
    {
      lSize = rst.getLong (buildColumnName(strTableAlias, _strSizeColumnName));
      if (rst.wasNull())
      {
        lSize = -1;
      }
    }

    // A null path gives a null BbFile even if a size was stored, so a size without a path is
    // dropped.
    if (strPath != null)
    {
      return new BbFile(strPath, lSize);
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
   * @exception PersistenceException an unexpected persistence error occurred
   * @see DbMapping#unmarshall(Container container, CallableStatement stmt, int nStartPos)
   */
  @Override
  public Object unmarshall(final Container container, final CallableStatement stmt, final int nStartPos) throws SQLException, PersistenceException
  {
    // TODO implement
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Marshalls the object to the prepared statement.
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
    // With a size column, the size is always bound at nStartPos + 1, even when obj is null, so
    // both placeholders get a value.
    if (_strSizeColumnName != null)
    {
      if (obj != null)
      {
        if(_bForceMultiByte)
        {
          // setNString needs to know whether the database is Oracle, so container must be a
          // DatabaseContainer when the multibyte flag is set.
          DbUtil.setNString (stmt, nStartPos, ((BbFile)obj).getPath(), ((DatabaseContainer)container).getBbDatabase().isOracle());
        }
        else
        {
          DbUtil.setString (stmt, nStartPos, ((BbFile)obj).getPath());
        }

        DbUtil.setLong (stmt, nStartPos + 1, ((BbFile)obj).getSize());
      }
      else
      {
        if(_bForceMultiByte)
        {
          DbUtil.setNString (stmt, nStartPos, null, ((DatabaseContainer)container).getBbDatabase().isOracle());
        }
        else
        {
          DbUtil.setString (stmt, nStartPos, null);
        }
        DbUtil.setLong (stmt, nStartPos + 1, null);
      }

      // The return value is the number of parameters consumed, not the next position: callers add
      // it to nStartPos.
      return 2;

    }

    // Without a size column only the path is bound, so the size stored in the BbFile is not
    // written.
    if (obj != null)
    {
      if(_bForceMultiByte)
      {
        DbUtil.setNString (stmt, nStartPos, ((BbFile)obj).getPath(),((DatabaseContainer)container).getBbDatabase().isOracle());
      }
      else
      {
        DbUtil.setString (stmt, nStartPos, ((BbFile)obj).getPath());
      }
    }
    else
    {
      if(_bForceMultiByte)
      {
        DbUtil.setNString (stmt, nStartPos, null, ((DatabaseContainer)container).getBbDatabase().isOracle());
      }
      else
      {
        DbUtil.setString (stmt, nStartPos, null);
      }
    }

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
