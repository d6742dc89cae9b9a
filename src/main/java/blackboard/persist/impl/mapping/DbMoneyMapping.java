/*
 * Stores Money as a long unit column plus, when a currency column name is given, a currency code
 * column. getColumns, unmarshall and marshall all test the same currency column name, so the
 * column count and the number of bound parameters are both one or both two.
 */
package blackboard.persist.impl.mapping;

import blackboard.base.Money;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Currency;

public class DbMoneyMapping
  extends AbstractDbMapping
{
  private String _unitColumnName = null;
  private String _currencyColumnName = null;
  
  public DbMoneyMapping(String strName, String unitColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    // With no currency column only units are read and written, and read values get a null
    // currency.
    this(strName, unitColumnName, null, eInsertUse, eUpdateUse, bPrimaryKey);
  }
  
  public DbMoneyMapping(String strName, String unitColumnName, String currencyColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    
    this._unitColumnName = unitColumnName;
    this._currencyColumnName = currencyColumnName;
  }
  
  public String[] getColumns()
  {
    if (StringUtil.isEmpty(this._currencyColumnName)) {
      return new String[] { this._unitColumnName };
    }
    return new String[] { this._unitColumnName, this._currencyColumnName };
  }
  

  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
    throws SQLException
  {
    long units = rst.getLong(buildColumnName(strTableAlias, this._unitColumnName));
    // NULL units means no Money at all, whatever the currency column holds.
    if (rst.wasNull()) {
      return null;
    }
    Currency currency = null;
    if (StringUtil.notEmpty(this._currencyColumnName))
    {
      String currencyCode = DbUtil.getString(rst, buildColumnName(strTableAlias, this._currencyColumnName), null);
      if (StringUtil.notEmpty(currencyCode)) {
        // An unknown currency code is dropped and the Money gets a null currency instead of
        // failing the read.
        try
        {
          currency = Currency.getInstance(currencyCode);
        }
        catch (IllegalArgumentException iae) {}
      }
    }
    return new Money(units, currency);
  }
  


  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }
  

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException
  {
    Money money = (Money)obj;
    int count = 1;
    
    // Binds what getSubUnits returns; unmarshall passes the same stored long back to the Money
    // constructor.
    Long units = money != null ? Long.valueOf(money.getSubUnits()) : null;
    DbUtil.setLong(stmt, nStartPos, units);
    
    if (StringUtil.notEmpty(this._currencyColumnName))
    {
      String currencyCode = money != null ? money.getCurrency().getCurrencyCode() : null;
      DbUtil.setString(stmt, nStartPos + 1, currencyCode);
      count++;
    }
    // 1 without a currency column, 2 with it, the currency code going at nStartPos + 1.
    return count;
  }
  

  public void registerOutParameter(CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }
}
