package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DB string mapping.
 */
public class DbStringMapping extends DbOneColumnMapping implements IDbStringMapping
{
  /** Treat string as multi-byte String, create NString instead of String */
  private boolean _bForceMultiByte = false;

  /**
   * Constructor. Creates a new <code>DbStringMapping</code>.
   *
   * @param strName physical name in the instance
   * @param strColumnName column name in the database
   * @param eInsertUse whether to use during insert
   * @param eUpdateUse whether to use during update
   * @param bPrimaryKey whether this is a primary key
   */
  public DbStringMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse,
                         boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * Constructor. Creates a new <code>DbStringMapping</code>.
   *
   * @param strName physical name in the instance
   * @param strColumnName column name in the database
   * @param eInsertUse whether to use during insert
   * @param eUpdateUse whether to use during update
   * @param bPrimaryKey whether this is a primary key
   * @param bIsMultiByte treat as multi-byte as an NString
   */
  public DbStringMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse,
                         boolean bPrimaryKey, boolean bIsMultiByte)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
    // Only this constructor can turn on national-character binding; the other leaves it off.
    _bForceMultiByte = bIsMultiByte;
  }

  //
  // Implementations of abstract methods
  //

  /** {@inheritDoc} */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
      throws SQLException, PersistenceException
  {
    // The column is read by its alias-qualified name, so it must match the alias used when the
    // SELECT list was built.
    String str = DbUtil.getString(rst, getFullColumnName(strTableAlias), null);
    // wasNull reports on the last column read, so this check must directly follow the read above.
    if (!rst.wasNull()) {
      return str;
    }
    else {
      return null;
    }
  }

  /** {@inheritDoc} */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
      throws SQLException, PersistenceException
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /** {@inheritDoc} */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos,
                      Object obj) throws SQLException
  {
    // The container is cast to DatabaseContainer only on this branch, so plain string mappings
    // accept any Container.
    if (_bForceMultiByte) {
      DbUtil.setNString(stmt, nStartPos, (String)obj, ((DatabaseContainer)container).getBbDatabase().isOracle());
    }
    else {
      DbUtil.setString(stmt, nStartPos, (String)obj);
    }

    // We've marshalled 1 parameter
    return 1;
  }

  /** {@inheritDoc} */
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
                                   throws SQLException, PersistenceException
  {
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }

  /** {@inheritDoc} */
  public boolean isNString()
  {
    // Reports the same flag that selects setNString in marshall, so SQL builders and binding
    // agree.
    return _bForceMultiByte;
  }
}
