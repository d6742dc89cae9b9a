package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds a single-table SELECT. Where entries are combined with AND, the names inside one entry
 * with OR, and the columns of one mapping with AND.
 */
public class SimpleSelectQuery extends UnmarshallSelectQuery
{

  /** Object Map for the data to select */
  protected DbObjectMap _map = null;
  /** Table Alias to use in the query */
  protected String _strTableAlias = "";
  /** List of Where objects */
  protected List<Where> _whereList = new ArrayList<Where>();
  /** List of OrderBy objects */
  protected List<OrderBy> _orderByList = new ArrayList<OrderBy>();
  /** List of bind variables to set */
  protected List<BindKey> _bindMap = new ArrayList<BindKey>();
  /** Max row to return */
  protected int _maxRows = -1;

  /** Operator types */
  protected static final int WHERE_EQUALS = 1;
  protected static final int WHERE_LIKE = 2;
  protected static final int WHERE_NULL = 3;
  protected static final int WHERE_NOT_NULL = 4;
  protected static final int WHERE_DATE_BEFORE = 5;
  protected static final int WHERE_DATE_AFTER = 6;
  protected static final int WHERE_EQUALS_CI = 7;
  protected static final int WHERE_LIKE_CI = 8;
  protected static final int WHERE_NOT_EQUALS = 9;

  /**
   * Simple class for storing order by name and order ASC or DESC
   */
  protected static class OrderBy
  {
    public String _strName = null;
    public boolean _bAscending = true;

    protected OrderBy(String strName, boolean bAscending)
    {
      _strName = strName;
      _bAscending = bAscending;
    }
  }

  /**
   * Simple class to hold database where object name and value
   */
  protected static class Where
  {
    public String _strName = null;
    public String _strNames[] = null;
    public Object _obj = null;
    public int _type = WHERE_EQUALS;

    protected Where(String strName, Object obj, int type)
    {
      _strNames = new String[1];
      _strNames[0] = strName;
      _strName = strName;
      _obj = obj;
      _type = type;
    }

    protected Where(String strNames[], Object obj, int type)
    {
      _strNames = strNames;
      _strName = strNames[0];
      _obj = obj;
      _type = type;
    }
  }

  /**
   * Constructor
   * 
   * @param map
   *          Database map to execute against
   */
  public SimpleSelectQuery(DbObjectMap map)
  {
    this(map, (String) null);
  }

  /**
   * Constructor
   * 
   * @param map
   *          Map to marshall against
   * @param strTableAlias
   *          Alias to use on the table name
   */
  public SimpleSelectQuery(DbObjectMap map, String strTableAlias)
  {
    _map = map;
    // An empty alias means column references are left unqualified. The raw value, which may be
    // null, is still what gets registered below.
    _strTableAlias = (strTableAlias == null) ? "" : strTableAlias;

    getQuerySupport().getDbMappingQueryContext().registerMap(strTableAlias, map);
  }

  /**
   * Constructor
   */
  public SimpleSelectQuery(DbObjectMap map, CustomResultHandler crh)
  {
    this(map);
    this.setCustomResultHandler(crh);
  }

  /**
   * Add a where clause
   * 
   * @param strName
   *          name of the field to include
   * @param obj
   *          the data value for it to equal..AS in WHERE DATA_FIELD_NAME = obj
   * @pre String name is value db column name/field
   */
  public void addWhere(String strName, Object obj)
  {
    _whereList.add(new Where(strName, obj, WHERE_EQUALS));
  }

  /**
   * Add a where clause
   * 
   * @param strName
   *          name of the field to include
   * @param obj
   *          the data value for it to equal in case insensitive manner...AS in WHERE lower(DATA_FIELD_NAME) = obj
   * @pre String name is value db column name/field
   */
  public void addCaseInsensitiveWhere(String strName, String obj)
  {
    // The value is lowercased here and again at bind time; the column side is wrapped in lower().
    // A null obj throws NullPointerException.
    _whereList.add(new Where(strName, obj.toLowerCase(), WHERE_EQUALS_CI));
  }

  /**
   * Add a Like where clause AS in WHERE FIELD LIKE 'obj'
   * 
   * @param strName
   *          name of the field to include
   * @param obj
   *          the data value to LIKE
   */
  public void addLikeWhere(String strName, Object obj)
  {
    _whereList.add(new Where(strName, obj, WHERE_LIKE));
  }

  /**
   * Add a Like where clause. Note the obj needs to contain % or _ values but otherwise no
   * manipulation is done to the String.
   * 
   * @param strNames
   *          names of the fields to include, joined with OR
   * @param obj
   *          the data value to LIKE
   */
  public void addLikeWhere(String strNames[], Object obj)
  {
    _whereList.add(new Where(strNames, obj, WHERE_LIKE));
  }

  public void addCaseInsensitiveLikeWhere(String strName, String obj)
  {
    _whereList.add(new Where(strName, obj.toLowerCase(), WHERE_LIKE_CI));
  }

  public void addCaseInsensitiveLikeWhere(String strNames[], String obj)
  {
    _whereList.add(new Where(strNames, obj.toLowerCase(), WHERE_LIKE_CI));
  }

  /**
   * Add a Where clause for IS NULL
   * 
   * @param strName
   *          the name of the field to check
   */
  public void addNullWhere(String strName)
  {
    _whereList.add(new Where(strName, null, WHERE_NULL));
  }

  /**
   * Add a Where clause for IS NOT NULL
   * 
   * @param strName
   *          the name of the field to check
   */
  public void addNotNullWhere(String strName)
  {
    _whereList.add(new Where(strName, null, WHERE_NOT_NULL));
  }

  /**
   * Add a <> where clause AS in WHERE FIELD <> 'obj'
   * 
   * @param strName
   *          name of the field to include
   * @param obj
   *          the data value it must not equal
   */
  public void addNotEqualsWhere(String strName, String obj)
  {
    _whereList.add(new Where(strName, obj, WHERE_NOT_EQUALS));
  }

  /**
   * Add a Where clause for field on or before the specified date
   * 
   * @param strStartDateColName
   *          the name of the field to check
   */
  public void addDateBeforeWhere(String strStartDateColName, Calendar cDate)
  {
    _whereList.add(new Where(strStartDateColName, cDate, WHERE_DATE_BEFORE));
  }

  /**
   * Add a Where clause for field on or after the specified date; ignored if the date is null
   * 
   * @param strEndDateColName
   *          the name of the field to check
   */
  public void addDateAfterWhere(String strEndDateColName, Calendar cDate)
  {
    // A null date adds nothing here, while addDateBeforeWhere stores a null date, which reaches
    // DbUtil.setCalendar at bind time.
    if (cDate != null)
    {
      _whereList.add(new Where(strEndDateColName, cDate, WHERE_DATE_AFTER));
    }
  }

  /**
   * @param strName
   *          Name of the field in the database to order by
   * @param bAscending
   *          Should the order be ascending?
   */
  public void addOrderBy(String strName, boolean bAscending)
  {
    _orderByList.add(new OrderBy(strName, bAscending));
  }

  /**
   * Add order by with an ascending order
   * 
   * @param strName
   *          Name of the field in the database to order by
   */
  public void addOrderBy(String strName)
  {
    _orderByList.add(new OrderBy(strName, true));
  }

  /**
   * Set the max rows to return. Values of 0 or less leave the driver's default in place.
   */
  public void setMaxRows(int max)
  {
    _maxRows = max;
  }

  protected DbUnmarshaller createUnmarshaller()
  {
    return new DbBbObjectMapUnmarshaller(_map, _strTableAlias);
    
  }

  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    StringBuilder sql = new StringBuilder();
    Where where = null;
    OrderBy orderBy = null;
    DbMapping mapping = null;

    sql.append("SELECT ");
    sql.append(_map.getSelectColumnListSql(_strTableAlias, _bbDatabase));
    sql.append(" FROM ");
    sql.append(_map.getTableName());
    sql.append((_strTableAlias.length() == 0) ? "" : " " + _strTableAlias);

    // Generate where clause
    if (_whereList.size() > 0)
    {
      sql.append(" WHERE ");
      for (int i = 0; i < _whereList.size(); i++)
      {
        if (i > 0)
        {
          sql.append(" AND ");
        }
        where = (Where) _whereList.get(i);
        sql.append(" ( ");
        for (int h = 0; h < where._strNames.length; h++)
        {
          mapping = _map.getMapping(where._strNames[h]);
          if (h > 0)
          {
            sql.append(" OR ");
          }

          String aColumns[] = mapping.getColumns();
          for (int j = 0; j < aColumns.length; j++)
          {
            if (j > 0)
            {
              sql.append(" AND ");
            }
            sql.append(SimpleSelectQuery.buildWhereColumn(_strTableAlias, aColumns[j], mapping, _bbDatabase, where._type == WHERE_EQUALS_CI || where._type == WHERE_LIKE_CI));
            if (where._type == WHERE_EQUALS)
            {
              sql.append(" = ?");
            }
            else if (where._type == WHERE_EQUALS_CI)
            {
              sql.append(" = ?");
            }
            else if (where._type == WHERE_NOT_EQUALS)
            {
              sql.append(" <> ?");
            }
            else if (where._type == WHERE_NULL)
            {
              sql.append(" IS NULL");
            }
            else if (where._type == WHERE_NOT_NULL)
            {
              sql.append(" IS NOT NULL");
            }
            else if (where._type == WHERE_LIKE)
            {
              sql.append(" LIKE ?");
            }
            else if (where._type == WHERE_LIKE_CI)
            {
              // '!' is the escape character. The bind step escapes '!' and '_' in the value so
              // they match literally, while '%' still acts as a wildcard.
              sql.append(" LIKE ? ESCAPE '!' ");
            }
            else if (where._type == WHERE_DATE_BEFORE)
            {
              sql.append(" <=  ?");
            }
            else
            // WHERE_DATE_AFTER
            {
              sql.append(" >=  ?");
            }
          }
        }
        sql.append(" ) ");
      }
    }
    else if (getQuerySupport().containsCriteria())
    {
      sql.append(" WHERE ");
      sql.append(getQuerySupport().getCriteria().generateSql());
    }

    // This GROUP BY is appended before ORDER BY, so a query that uses both gets the clauses in that
    // order.
    if(getQuerySupport().containsGroupBy()) {
      sql.append(" GROUP BY ");
      sql.append(getQuerySupport().getGroupBy().generateSql());
    }

    // Generate orderBy
    if (_orderByList.size() > 0)
    {
      sql.append(" ORDER BY ");
      for (int i = 0; i < _orderByList.size(); i++)
      {
        if (i > 0)
        {
          sql.append(", ");
        }
        orderBy = _orderByList.get(i);
        mapping = _map.getMapping(orderBy._strName);

        String aColumns[] = mapping.getColumns();
        for (int j = 0; j < aColumns.length; j++)
        {
          if (j > 0)
          {
            sql.append(", ");
          }
          // Function mappings write their SQL expression here for the current database.
          sql.append(SimpleSelectQuery.buildWhereColumn(_strTableAlias, aColumns[j], mapping, _bbDatabase, false));
          sql.append(orderBy._bAscending ? " ASC" : " DESC");
        }
      }
    }
    else if (getQuerySupport().containsOrderBy())
    {
      sql.append(" ORDER BY ");
      sql.append(getQuerySupport().getOrderBy().generateSql());
    }
    
    // Create statement and marshall values into query
    PreparedStatement stmt = con.prepareStatement(sql.toString());
    stmt.setEscapeProcessing(true);
    int nStartPos = 1;

    // Set the max row
    if (_maxRows > 0)
    {
      // Values of 0 or less leave the driver limit untouched.
      stmt.setMaxRows(_maxRows);
    }

    /**
     * Bind the bind variable data
     */

    for (BindKey val : _bindMap)
    {
      DbFunctionMapping bindMapping = (DbFunctionMapping) _map.getMapping(val._fieldKey);
      nStartPos += bindMapping.bind(val._paramName, _container, stmt, nStartPos, val._value);
    }

    if (_whereList.size() > 0)
    {
      for (int i = 0; i < _whereList.size(); i++)
      {
        where = (Where) _whereList.get(i);
        for (String name : where._strNames)
        {
          mapping = _map.getMapping(name);
          // This must walk entries in the same order as SQL generation. A mapping with several
          // columns advances the index by the count marshall returns. IS NULL and IS NOT NULL bind
          // nothing.
          if (where._type == WHERE_EQUALS || where._type == WHERE_LIKE || where._type == WHERE_NOT_EQUALS)
          {
            nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, where._obj);
          }
          else if (where._type == WHERE_EQUALS_CI)
          {
            nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, ((String) where._obj).toLowerCase());
          }
          else if (where._type == WHERE_LIKE_CI)
          {
            String tmp = ((String) where._obj).toLowerCase();
            // '!' is doubled before '_' is escaped, so escapes added for '_' are not doubled
            // again. For example "a_b!" becomes "a!_b!!".
            tmp = StringUtil.replace(tmp, "!", "!!");
            tmp = StringUtil.replace(tmp, "_", "!_");
            nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, tmp);
          }
          else if (where._type == WHERE_DATE_BEFORE || where._type == WHERE_DATE_AFTER)
          {
            // A date binds one position per name, so it assumes a single-column mapping.
            DbUtil.setCalendar(stmt, nStartPos, (Calendar) where._obj);
            nStartPos++;
          }
        }
      }
    }
    else if (getQuerySupport().containsCriteria())
    {
      getQuerySupport().bind(stmt);
    }

    return stmt;
  }

  protected static String buildWhereColumn(String strTableAlias, String strColumnName, DbMapping mapping, BbDatabase database, boolean toLower)
  {
    StringBuilder str = new StringBuilder();
    if (toLower)
    {
      str.append("lower(");
    }
    // Only TABLE-prefixed mappings are qualified with the alias, for example "t.COL" or
    // "lower(t.COL)".
    if (strTableAlias != null && strTableAlias.length() > 0 && mapping.getPrefix() == DbMapping.Prefix.TABLE)
    {
      str.append(strTableAlias);
      str.append(".");
    }
    if (mapping.getPrefix() == DbMapping.Prefix.FUNCTION)
    {
      if (database != null)
      {
        str.append(((DbFunctionMapping)mapping).getSqlText(database));
      }
    }
    else
    {
      str.append(strColumnName);
    }
    if (toLower)
    {
      str.append(")");
    }
    return str.toString();
  }

  @SuppressWarnings("synthetic-access")
  public void bind(String fieldKey, String paramName, Object value)
  {
    _bindMap.add(new BindKey(fieldKey, paramName, value));
  }

  @SuppressWarnings("synthetic-access")
  private static class BindKey
  {
    private BindKey(String fieldKey, String paramName, Object value)
    {
      _fieldKey = fieldKey;
      _paramName = paramName;
      _value = value;
    }

    String _fieldKey;
    String _paramName;
    Object _value;
  }
}
