package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Mask;
import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbOneColumnMapping;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Custom mapping for a navigation Mask stored as an integer column.
 */
public class DbMaskMapping extends DbOneColumnMapping
{
  /**
   * Constructs this DbMaskMapping.
   *
   * @param strName The property name.
   * @param strColumnName The column name.
   * @param eInsertUse How the property is used on an insert call.
   * @param eUpdateUse How the property is used on an update call.
   * @param bPrimaryKey If this property is the primary key.
   */
  public DbMaskMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    try
    {
      // Wraps the integer column value in a Mask.
      return new Mask(DbUtil.getInteger(rst, getFullColumnName(strTableAlias)));
    }
    catch (ConstraintViolationException cve)
    {
      // A ConstraintViolationException from reading the column yields null instead of failing the
      // load.
      return null;
    }
  }

  /**
   * Unmarshalling from a callable statement is not supported; always throws a RuntimeException.
   */
  @Override
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
  {
    // Any map using this mapping must not read it from stored procedure output.
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Marshalls the value to the given prepared statement starting at the given position.
   *
   * @return The number of columns marshalled.
   * @throws SQLException If a database access error occurs.
   */
  @Override
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object objValue) throws SQLException
  {
    // A null objValue throws NullPointerException; only non-null Masks can be written.
    DbUtil.setInteger(stmt, nStartPos, ((Mask)objValue).getMaskValue());
    // Exactly one statement parameter is consumed, so the caller advances by one.
    return 1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void registerOutParameter(CallableStatement stmt, int nParameterIndex)
  {
    // Like the callable unmarshall, this mapping cannot be an output parameter.
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }
}
