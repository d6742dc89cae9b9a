/*
 * Maps an Id value onto either one key column or a pair of key columns, chosen by which
 * constructor built the mapping and recorded in _bNewStyle. Every read, write and out-parameter
 * method branches on that flag, so getColumns, marshall and registerOutParameter agree on whether
 * one or two positions are used. The conversion itself is done by Bb5Util, which is given the
 * DataType and the container.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbIdMapping
  extends AbstractDbMapping
{
  private String _strPk1ColumnName = null;
  private String _strPk2ColumnName = null;
  private DataType _dataType = null;
  /**
   * True when only the first key column is used; only the two-column constructor sets it false,
   * and only that constructor fills _strPk2ColumnName.
   */
  private boolean _bNewStyle = true;
  
  public DbIdMapping(String strName, DataType dataType, String strPk1ColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    
    this._dataType = dataType;
    this._strPk1ColumnName = strPk1ColumnName;
    this._bNewStyle = true;
  }
  
  public DbIdMapping(String strName, DataType dataType, String strPk1ColumnName, String strPk2ColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    
    this._dataType = dataType;
    this._strPk1ColumnName = strPk1ColumnName;
    this._strPk2ColumnName = strPk2ColumnName;
    this._bNewStyle = false;
  }
  
  public DataType getDataType()
  {
    return this._dataType;
  }
  
  /**
   * Both arrays are built but only one is returned; the array matches the number of positions
   * marshall binds.
   */
  public String[] getColumns()
  {
    String[] aColumns1 = { this._strPk1ColumnName };
    String[] aColumns2 = { this._strPk1ColumnName, this._strPk2ColumnName };
    

    if (this._bNewStyle) {
      return aColumns1;
    }
    return aColumns2;
  }
  
  /**
   * Column names are qualified with the table alias before lookup, so the alias must match the one
   * used in the select list.
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
    throws SQLException, PersistenceException
  {
    if (this._bNewStyle) {
      return Bb5Util.unmarshallId(rst, buildColumnName(strTableAlias, this._strPk1ColumnName), this._dataType, container);
    }
    String strPk1ColumnName = buildColumnName(strTableAlias, this._strPk1ColumnName);
    String strPk2ColumnName = buildColumnName(strTableAlias, this._strPk2ColumnName);
    
    return Bb5Util.unmarshallId(rst, strPk1ColumnName, strPk2ColumnName, this._dataType, container);
  }
  
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    if (this._bNewStyle) {
      return Bb5Util.unmarshallId(stmt, nStartPos, this._dataType, container);
    }
    return Bb5Util.unmarshallId(stmt, nStartPos, nStartPos + 1, this._dataType, container);
  }
  

  /**
   * Returns how many parameters were bound so the caller can move to the next free position; for
   * example, a two-column mapping starting at 3 fills 3 and 4 and returns 2. The value is cast to
   * Id, so any other non-null type fails with ClassCastException.
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException
  {
    if (this._bNewStyle)
    {
      Bb5Util.setId(stmt, nStartPos, (Id)obj);
      return 1;
    }
    
    Bb5Util.setId(stmt, nStartPos, nStartPos + 1, (Id)obj);
    return 2;
  }
  
  /**
   * Registers one out parameter, or two at consecutive positions with the same SQL type code,
   * matching the positions read by the CallableStatement unmarshall.
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
    throws SQLException
  {
    if (this._bNewStyle)
    {
      stmt.registerOutParameter(nStartPos, 4);
    }
    else {
      stmt.registerOutParameter(nStartPos, 4);
      stmt.registerOutParameter(nStartPos + 1, 4);
    }
  }
}
