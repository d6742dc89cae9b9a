package blackboard.persist.impl.mapping;

import blackboard.base.BbEnum;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The DbBbEnumMapping class provides a mapping from a {@link BbEnum}
 * attribute in a class to a database attribute represented as a bound
 * string.
 * 
 */
public class DbBbEnumMapping extends DbStringMapping
{
  /**
   * Keys are upper-cased, so lookups from the database ignore case.
   */
  private final Map<String, BbEnum> _stringAsKey = new HashMap<String, BbEnum>();
  
  /**
   * Keeps the string exactly as bound, so marshalling writes the original casing.
   */
  private final Map<BbEnum, String> _enumAsKey = new HashMap<BbEnum, String>();

  private BbEnum _defaultEnum = null;

  // Accessors
  /**
   * Creates a new DbBbEnumMapping object.
   * 
   * @param strName
   *          the attribute of the mapping
   * @param strColumnName
   *          the column name in the database
   * @param eInsertUse
   *          the use of the mapping
   * @param eUpdateUse
   *          the use of the mapping on update commands
   * @param bPrimaryKey
   *          whether the mapping represents a primary key
   */
  public DbBbEnumMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * @see DbStringMapping#unmarshall(Container, ResultSet, String)
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException,
      PersistenceException
  {
    // The result depends on the string read; unknown or null values become the default.
    return stringToEnum((String)super.unmarshall(container, rst, strTableAlias));
  }

  /**
   * @see DbStringMapping#unmarshall(Container, CallableStatement, int)
   */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException,
      PersistenceException
  {
    return stringToEnum((String)super.unmarshall(container, stmt, nStartPos));
  }

  /**
   * @see DbStringMapping#marshall(Container, PreparedStatement, int, Object)
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    // The cast requires a BbEnum or null; null is written as null, and an unbound value throws.
    return super.marshall(container, stmt, nStartPos, enumToString((BbEnum)obj));
  }

  /**
   * @see DbStringMapping#registerOutParameter(CallableStatement, int)
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    super.registerOutParameter(stmt, nStartPos);
  }

  /**
   * Convert a database-string into an object.
   * 
   * @param strValue
   *          the value to convert
   * @return the {@link BbEnum} associated with the string parameter
   */
  public BbEnum stringToEnum(String strValue)
  {
    if(strValue != null)
    {
      // toUpperCase without a locale follows the default locale, which can fold characters
      // differently between locales; bind uses the same call, so both sides match.
      BbEnum val = (BbEnum)_stringAsKey.get(strValue.toUpperCase());

      if(val != null)
        return val;
    }

    // Returns null if no default has been set.
    return getDefault();
  }

  /**
   * Convert an object into a database-string.
   * 
   * @param enumVal
   *          the enumerated value
   * @return the database string representation of the enumerated type
   */
  public String enumToString(BbEnum enumVal)
  {
    if(enumVal == null)
      return null;

    String strValue = (String)_enumAsKey.get(enumVal);

    if(strValue != null)
      return strValue;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  // Setters
  /**
   * Binds an object value with the corresponding database-string value.
   * 
   * @param enumVal
   *          the enumerated value
   * @param strValue
   *          the corresponding database string
   */
  public void bind(BbEnum enumVal, String strValue)
  {
    // Binding two strings that differ only in case overwrites the read entry; binding one enum
    // twice keeps only the last string for writing, while both strings still read back. A null
    // string or enum throws NullPointerException here.
    _stringAsKey.put(strValue.toUpperCase(), enumVal);
    _enumAsKey.put(enumVal, strValue);
  }

  /**
   * Sets the default enumeration value.
   * <p>
   * If the string value stored in the database is not one that has been mapped, then this value is returned.
   * 
   * @param enumVal
   * @see #bind
   */
  public void setDefault(BbEnum enumVal)
  {
    _defaultEnum = enumVal;
  }

  // Getters
  /**
   * @return
   *          the default enumeration value (see setDefault)
   * @see #setDefault
   */
  public BbEnum getDefault()
  {
    return _defaultEnum;
  }
}
