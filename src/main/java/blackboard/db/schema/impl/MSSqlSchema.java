/*
 * Adapts the generic schema layer to SQL Server. It builds a JDBC data source from host, port,
 * instance and database name, and reads the server catalog (sysobjects, syscolumns, syscomments,
 * sysindexes and INFORMATION_SCHEMA views) into TableDefinition objects. It emits ALTER, CREATE
 * and DROP statements through executeSQL. getTableDefinitionByName caches each result in
 * _tableDefsByName, loading columns first, then key and check constraints, then indexes;
 * forceRefresh or clearTableDefinitionByName makes the next call reload. Values are mapped both
 * ways: reading turns getdate() into NOW and timestamp into rowversion, while writing turns NOW
 * into GETDATE() and timestamp into datetime.
 */
package blackboard.db.schema.impl;

import blackboard.db.DbUtil;
import blackboard.db.schema.CheckValueConstraint;
import blackboard.db.schema.ColumnDefinition;
import blackboard.db.schema.Constraint;
import blackboard.db.schema.DbSchema;
import blackboard.db.schema.ForeignKeyConstraint;
import blackboard.db.schema.IndexDefinition;
import blackboard.db.schema.PrimaryKeyConstraint;
import blackboard.db.schema.SequenceDefinition;
import blackboard.db.schema.TableDefinition;
import blackboard.db.schema.UniqueConstraint;
import blackboard.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Supports MS SQL customizations of the Blackboard database schema
 */
public class MSSqlSchema
  extends AbstractDbSchema
{
  //Note: This is the correct Driver name for MSSQL Server TDS connections
  // It is NOT a typo!
  private static final String           JDBC_DRIVER_NAME  = "com.inet.tds.TdsDriver";
  
  /**
   * Connection settings are assigned only by the seven-argument constructor; the DataSource
   * constructor leaves all of them null except _dbName, so getHostName and getInstanceName then
   * return null.
   */
  protected String _dbHostName;
  protected String _dbPortNumber;
  protected String _dbInstanceName;
  protected String _dbName;
  protected String _dbUserName;
  protected String _dbPassword;
  /**
   * Cache of loaded definitions keyed by the table name exactly as the caller passed it, although
   * every catalog query lowercases the name, so "Users" and "users" are separate entries that are
   * each queried once.
   */
  private final Map<String, TableDefinition> _tableDefsByName = new HashMap<String, TableDefinition>();

  @Deprecated
  public MSSqlSchema(String dbHostName, String portNumber, String dbInstanceName, String dbName, String dbUserName, String dbPassword) 
      throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // Reuses the database name as the key passed to the superclass.
    this(dbHostName, portNumber, dbInstanceName, dbName, dbUserName, dbPassword, dbName);
  }
  
  public MSSqlSchema(String dbHostName, String portNumber, String dbInstanceName, String dbName, String dbUserName, String dbPassword, String dbKey) 
    throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // The URL and data source are built through static helpers because the super call must come
    // before any field assignment; the fields are filled in afterwards.
    super(DbSchema.DatabaseType.SqlServer, 
          createDataSource(getJdbcUrl(dbHostName, portNumber, dbInstanceName, dbName), dbUserName, dbPassword),
          dbKey);
    this._dbHostName = dbHostName;
    this._dbPortNumber = portNumber;
    this._dbInstanceName = dbInstanceName;
    this._dbName = dbName;
    this._dbUserName = dbUserName;
    this._dbPassword = dbPassword;
  }
  
  public MSSqlSchema(DataSource dataSource, String dbName, String dbKey)
  {
    super(DbSchema.DatabaseType.SqlServer, 
        dataSource, 
        dbKey);
    // Only the schema name is kept, because the caller-supplied data source already holds the
    // connection details.
    this._dbName = dbName;
  }
  
  private static DataSource createDataSource(String url, String username, String password) 
      throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // User and password travel to the driver as connection properties rather than in the URL built
    // by getJdbcUrl.
    Properties props = new Properties();
    props.setProperty("user", username);
    props.setProperty("password", password);
    props.setProperty("secureLevel", "0");
    return new DirectDataSource(JDBC_DRIVER_NAME, url, props);
    
  }
  
  /**
   * Get a list of all database entity names of the specified type.
   * The resulting list is ordered by name in ascending order.
   * The following entity types are supported:
   *   FUNCTION
   *   PROCEDURE
   *   TABLE
   *   TRIGGER
   *   VIEW
   * @param entityType
   * @return Collection containing list of matching entity names as Strings,
   *   or null if the entity type is not supported
   * @throws SQLException
   */
  @Override
  public List<String> getEntityNamesByType(String entityType) throws SQLException
  {
    // Each supported type is matched case-insensitively and mapped to a sysobjects xtype code; any
    // other value returns null rather than an empty list, and a null entityType throws
    // NullPointerException.
    if (entityType.equalsIgnoreCase("FUNCTION"))
    {
      return getObjectNamesByType("FN");
    }
    else if (entityType.equalsIgnoreCase("PROCEDURE"))
    {
      return getObjectNamesByType("P");
    }
    else if (entityType.equalsIgnoreCase("TABLE"))
    {
      return getObjectNamesByType("U");
    }
    else if (entityType.equalsIgnoreCase("TRIGGER"))
    {
      return getObjectNamesByType("TR");
    }
    else if (entityType.equalsIgnoreCase("VIEW"))
    {
      return getObjectNamesByType("V");
    }
    return null;
  }

  public String getJdbcUrl()
  {
    // Rebuilds the URL from the stored fields, so a later setSchemaName changes the database named
    // in the result.
    return getJdbcUrl(_dbHostName, _dbPortNumber, _dbInstanceName, _dbName);
  }
  
  public static String getJdbcUrl(String dbHostName, String portNumber, String dbInstanceName, String dbName)
  {
    String host = dbHostName;
    // Example: host "db1", port "1433", instance "INST", database "lms" gives
    // "jdbc:inetdae7:db1\INST:1433?database=lms&secureLevel=0"; when StringUtil.notEmpty rejects
    // the instance name, the host is used alone.
    if (StringUtil.notEmpty(dbInstanceName))
    {
      host += "\\" + dbInstanceName;
    }
    
    return "jdbc:inetdae7:" + host 
                            + ":" + portNumber 
                            + "?database=" + dbName
                            + "&secureLevel=0";
  }
  
  /**
   * @param dbName
   * @return True if the database exists; false otherwise
   * @throws SQLException
   */
  @Override
  public boolean databaseExists(String dbName) throws SQLException
  {
    // Single quotes are doubled so the name stays inside the SQL literal
    String sql = "SELECT name FROM sysdatabases WHERE name = '"
                 + (dbName == null ? null : dbName.replace("'", "''")) + "'";
    
    // The name is embedded as a quoted literal, and a null name becomes the text 'null'; the
    // method returns whatever executeSQL reports for this query.
    return executeSQL(sql);
  }
  
  private List<String> getObjectNamesByType(String type)
      throws SQLException
  {
    List<String> results = new ArrayList<String>();
    // Names come back lowercased and sorted by their lowercase form, and the listed design-tool
    // and system object names are left out.
    String sql = "SELECT lower(name) FROM sysobjects WHERE xtype = ?  and name not like 'dt_%' " +
                 "and name <> 'dtproperties'  " +
                 "and name <> 'sysconstraints' " +
                 "and name <> 'syssegments'  " +
                 "ORDER BY lower(name)";

    PreparedStatement stmt = null;
    ResultSet rst = null;
    try
    {
      // The statement and result set are closed in the finally block, but the connection from
      // getConnection is not closed here and stays with the superclass.
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, type);
      rst = stmt.executeQuery();
      while(rst.next())
      {
        results.add(rst.getString(1));
      }
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
    return results;
  }
  
  /**
   * Gets the SQL used to create the specified database entity
   * @param entityType Type of the entity
   * @param name Name of the specific entity (table, procedure) to retrieve creation script
   * @return The SQL code passed as an argument to the statement 
   *   which created the given entity in the database.
   * @throws SQLException
   */
  @Override
  public String getCreationScriptByName(String entityType, String name)
      throws SQLException
  {
    // Long object definitions span several syscomments rows, so rows are read in colid order and
    // concatenated to rebuild the full text. The match is by lowercased name only, because
    // entityType is not used in the query. An unknown name yields an empty string, and a null name
    // throws NullPointerException.
    String sql = "SELECT sc.text FROM syscomments sc, " +
                 " sysobjects so " +
                 "WHERE sc.id = so.id and (LOWER(so.name) = ?) " +
                 "ORDER BY sc.colid";

    PreparedStatement stmt = null;
    ResultSet rst = null;
    StringBuilder sb = new StringBuilder();
    try
    {
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, name.toLowerCase());
      rst = stmt.executeQuery();
      while(rst.next())
      {
        sb.append(rst.getString(1));
      }
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
    return sb.toString();
  }
  
  @Override
  public TableDefinition getTableDefinitionByName(String tableName, boolean forceRefresh) throws SQLException
  {
    // A cached definition is returned as is unless forceRefresh is set; a refresh builds a new
    // TableDefinition and replaces the cache entry instead of changing the old object.
    TableDefinition td = _tableDefsByName.get(tableName);
    if (td == null || forceRefresh)
    {
      td = new TableDefinition(tableName);
  
      List<ColumnDefinition> colDefsList = new ArrayList<ColumnDefinition>();
  
      StringBuilder sql = new StringBuilder();
      // The left joins to sysobjects and syscomments keep columns that have no default, giving
      // them null default name and text. Ordering by colid keeps declaration order.
      sql.append("SELECT columns.name AS column_name,types.name AS data_type, ")
         .append("columns.length, columns.prec, columns.scale, columns.isnullable, ")
         .append("def.name default_const_name, comments.text default_value ")
         .append("FROM syscolumns columns INNER JOIN sysobjects tables ")
         .append("ON columns.id = tables.id INNER JOIN systypes types ")
         .append("ON types.xusertype = columns.xusertype LEFT OUTER JOIN ")
         .append("sysobjects def ON columns.cdefault = def.id LEFT OUTER JOIN ")
         .append("syscomments comments ON columns.cdefault = comments.id ")
         .append("WHERE (lower(tables.name) = ?) ORDER BY columns.colid");
  
      PreparedStatement stmt = null;
      ResultSet rst = null;
      try
      {
        stmt = getConnection().prepareStatement(sql.toString());
        stmt.setString(1, tableName.toLowerCase());
        rst = stmt.executeQuery();
        while (rst.next())
        {
          String columnName = rst.getString("column_name").toLowerCase();
          String strDataType = rst.getString("data_type");
          // getInt returns 0 for SQL NULL, so wasNull is checked after each read to tell a real 0
          // from a missing value.
          Integer length = rst.getInt("length");
          if (rst.wasNull())
          {
            length = null;
          }
          Integer precision = rst.getInt("prec");
          if (rst.wasNull())
          {
            precision = null;
          }
          Integer decimalDigits = rst.getInt("scale");
          if (rst.wasNull())
          {
            decimalDigits = null;
          }
          // Character types get a size suffix built from the prec column, so a varchar column
          // whose prec is 50 becomes "varchar(50)"; the suffix is added only when length is
          // non-null.
          if ((strDataType.equalsIgnoreCase("VARCHAR") ||
              strDataType.equalsIgnoreCase("CHAR") || 
              strDataType.equalsIgnoreCase("NVARCHAR") || // VARCHAR with Unicode Support
              strDataType.equalsIgnoreCase("NCHAR") ) // CHAR with Unicode Support
                && length != null)
          {
            strDataType = strDataType + "(" + precision + ")";
          }
          // Decimal and numeric both become "numeric(p,s)", for example precision 10 and scale 2
          // give "numeric(10,2)". The server default numeric(18,0) collapses to plain "numeric",
          // and a null precision leaves plain "numeric".
          if (strDataType.equalsIgnoreCase("NUMERIC") || strDataType.equalsIgnoreCase("DECIMAL")) // DECIMAL is a synonym for NUMERIC
          {
            strDataType = "numeric";
            if (precision != null)
            {
              strDataType += "(" + precision;
              if (decimalDigits != null)
              {
                strDataType += "," + decimalDigits;
              }
              strDataType += ")";
            }
            if (strDataType.equalsIgnoreCase("numeric(18,0)"))
            {
              strDataType = "numeric";
            }
          }
          if ("timestamp".equalsIgnoreCase(strDataType))
          {
            //be sure we don't write back out timestamp, since that will
            //overwrite the rowversion
            strDataType = "rowversion";
          }
            
          // isnullable is 1 for nullable columns; any other value counts as NOT NULL.
          boolean isNullable = rst.getInt("isnullable") == 1;
          String defaultConstName = rst.getString("default_const_name");
  
          // One character is cut from each end, so "(getdate())" becomes "getdate()" and then NOW,
          // and "('N')" becomes "'N'".
          String defaultValue = rst.getString("default_value");
          if (defaultValue != null)
          {
            //The default value comes back with surrounding parentheses
            defaultValue = defaultValue.substring(1, defaultValue.length()-1);
          }
          if (defaultValue != null)
          {
            defaultValue = defaultValue.trim();
            //Convert implementation specific default value
            //to generic default value
            if (defaultValue.equalsIgnoreCase("getdate()"))
            {
              defaultValue = "NOW";
            }
          }
  
          // Identity is not read from the catalog; ColumnDefinition.isIdentity decides it from the
          // column name, table name and nullability.
          boolean isIdentity = ColumnDefinition.isIdentity(columnName, tableName, isNullable);
  
          // The default constraint name is kept so that alterColumn and
          // dropRestrictingIndexesAndConstraintsOnColumn can later drop the default by name.
          ColumnDefinition cd = new ColumnDefinition(tableName, columnName,
              null, strDataType, isNullable, defaultValue, isIdentity, null);
          cd.setDefaultConstraintName(defaultConstName);
          colDefsList.add(cd);
        }
      }
      finally
      {
        DbUtil.closeResultSet(rst);
        DbUtil.closeStatement(stmt);
  
      }
      // The column list is set even when empty, and an empty list skips the constraint and index
      // lookups below.
      td.setColumnDefinitions(colDefsList);
  
      //Constraints and indexes are only looked up when the table has columns
      if (colDefsList.size() != 0)
      {
        fillInConstraints(td);
  
        fillInIndexes(td);
      }
  
      // The definition is cached even when the table has no columns, for example when it does not
      // exist, so later calls return that empty definition until forceRefresh or
      // clearTableDefinitionByName.
      _tableDefsByName.put(tableName, td);
    }
    return td;
  }
  

  /**
   * @param tableDef
   * @throws SQLException
   */
  private void fillInCheckConstraints(TableDefinition tableDef) throws SQLException
  {
    // The query returns one row per constraint and column pair, so constraints are grouped by
    // lowercased name and each row adds its column.
    Map<String, Constraint> constraintsByName = new HashMap<String, Constraint>();
    ResultSet rst = null;
    PreparedStatement stmt = null;
    try
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select cc.constraint_name, ccu.column_name, cc.check_clause ")
         .append("from INFORMATION_SCHEMA.CHECK_CONSTRAINTS cc ")
         .append("inner join INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu on cc.constraint_name=ccu.constraint_name ")
         .append("where lower(ccu.table_name) = ? ");

      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableDef.getTableName().toLowerCase());

      rst = stmt.executeQuery();
      while(rst.next())
      {
        String constraintName = rst.getString("constraint_name").toLowerCase();
        String columnName = rst.getString("column_name").toLowerCase();
        // Check constraints are always recorded as having a non-generated name, unlike key
        // constraints, whose names are tested for a generated prefix.
        boolean isNameGenerated = false;

        String checkClause = rst.getString("check_clause");

        //First check to see if we've already created a CheckValueConstraint for
        //the constraint_name in this row
        Constraint constraint = constraintsByName.get(constraintName);
        if (constraint == null)
        {
          CheckValueConstraint cvConstraint = new CheckValueConstraint(constraintName,
              tableDef.getTableName(), null, isNameGenerated);

          constraint = cvConstraint;
          
          List<String> acceptedValues = new ArrayList<String>();
          
          // Splitting on single quotes puts the quoted literals at odd indices. For "([s]='A' OR
          // [s]='B')" the parts are "([s]=", "A", " OR [s]=", "B", ")", so indices 1 and 3 give A
          // and B. A clause without quotes yields no values, and values are parsed only from the
          // first row of each constraint.
          String[] values = checkClause.split("'");
          for (int i = 1; i < values.length; i += 2)
          {
            String tmp = values[i].trim();
            
            acceptedValues.add(tmp);
          }
          cvConstraint.setAcceptedValues(acceptedValues);

          //Add the new CheckValueConstraint to the hash so that it can
          //be used to fill in any remaining columns too
          constraintsByName.put(constraint.getConstraintName(), constraint);
        }

        //Now add the current column name to the constraint.
        constraint.getColumnNames().add(columnName);                
      }
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
    //Now add all the constraints to the table
    Iterator<Constraint> constraintsItr = constraintsByName.values().iterator();
    while (constraintsItr.hasNext())
    {
      Constraint cnst = constraintsItr.next();
      cnst.attachToTableDefinition(tableDef);
    }
  }

  // dropEntity
  // 
  // Drop a named entity from the SQL Server DB
  //
  public void dropEntity(String entityName, String entityType)
    throws SQLException
  {
    // The OBJECT_ID test makes the drop a no-op when the object is missing. entityType is inserted
    // as the SQL keyword, so ("v_x", "VIEW") gives "IF OBJECT_ID('v_x') IS NOT NULL DROP VIEW v_x"
    // despite the variable's name.
    String dropViewSql = "IF OBJECT_ID('" + entityName + "') IS NOT NULL DROP " + entityType + " " +
      entityName;
 
    executeSQL(dropViewSql);
  }
  
  /**
   * @param tableDef
   * @throws SQLException
   */
  @Override
  protected void fillInConstraints(TableDefinition tableDef) throws SQLException
  {
    // The previous key constraints are cleared first so that a reload does not add to stale ones;
    // key constraints are filled before check constraints.
    tableDef.setPrimaryKeyConstraint(null);
    tableDef.setForeignKeyConstraints(new ArrayList<ForeignKeyConstraint>());
    tableDef.setUniqueConstraints(new ArrayList<UniqueConstraint>());
    fillInKeyConstraints(tableDef);
    fillInCheckConstraints(tableDef);
  }

  /**
   * @param tableDef
   * @throws SQLException
   */
  private void fillInKeyConstraints(TableDefinition tableDef) throws SQLException
  {
    Map<String, Constraint> constraintsByName = new HashMap<String, Constraint>();
    ResultSet rst = null;
    PreparedStatement stmt = null;
    try
    {
      StringBuilder sql = new StringBuilder();
      // KEY_COLUMN_USAGE supplies the columns and TABLE_CONSTRAINTS the type. For foreign keys,
      // REFERENTIAL_CONSTRAINTS leads to the referenced unique constraint and so to its table.
      // Ordering by ordinal_position appends columns in key order, and r_table_name is null for
      // non-foreign rows.
      sql.append("select cnst.constraint_type, cnst_col.constraint_name, cnst_col.column_name,fk_cnst.table_name r_table_name ")
         .append("from INFORMATION_SCHEMA.KEY_COLUMN_USAGE cnst_col ")
         .append("inner join INFORMATION_SCHEMA.TABLE_CONSTRAINTS cnst on cnst.constraint_name = cnst_col.constraint_name and cnst.table_name = cnst_col.table_name ")
         .append("left outer join INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS fk on fk.constraint_name = cnst_col.constraint_name ")
         .append("left outer join INFORMATION_SCHEMA.TABLE_CONSTRAINTS fk_cnst on fk.unique_constraint_name = fk_cnst.constraint_name ")
         .append("where lower(cnst.table_name) = ? ")
         .append("order by cnst_col.table_name, cnst_col.constraint_name, cnst_col.ordinal_position ");

      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableDef.getTableName().toLowerCase());

      rst = stmt.executeQuery();
      while (rst.next())
      {
        String constraintType = rst.getString("constraint_type");
        String constraintName = rst.getString("constraint_name").toLowerCase();
        String columnName = rst.getString("column_name").toLowerCase();
        String relationalTableName = rst.getString("r_table_name");
        boolean isNameGenerated = false;

        if (relationalTableName != null)
        {
          relationalTableName = relationalTableName.toLowerCase();
        }

        //First check to see if we've already created a key constraint for
        //the constraint_name in this row
        Constraint constraint = constraintsByName.get(constraintName);
        if (constraint == null)
        {
          if (constraintType.equalsIgnoreCase("PRIMARY KEY"))
          {
            // SQL Server names unnamed constraints with a PK__, FK__ or UQ__ prefix, so after
            // lowercasing these prefixes mark a name as generated.
            isNameGenerated = constraintName.startsWith("pk__");

            constraint = new PrimaryKeyConstraint(constraintName,
                tableDef.getTableName(), null, isNameGenerated);
          }
          else if (constraintType.equalsIgnoreCase("FOREIGN KEY"))
          {
            isNameGenerated = constraintName.startsWith("fk__");

            ForeignKeyConstraint fkConstraint = new ForeignKeyConstraint(constraintName,
                tableDef.getTableName(), null, isNameGenerated);
            fkConstraint.setReferencedTableName(relationalTableName);
            constraint = fkConstraint;
          }
          else if (constraintType.equalsIgnoreCase("UNIQUE"))
          {
            isNameGenerated = constraintName.startsWith("uq__");

            constraint = new UniqueConstraint(constraintName,
                tableDef.getTableName(), null, isNameGenerated);
          }
          else
          {
            // Any other type aborts the whole load; the finally block still closes the statement
            // and result set.
            throw new RuntimeException("Unrecognized constraint type: " + constraintType);
          }

          //Add the new key constraint to the hash so that it can be used
          //to fill in any remaining columns too.
          constraintsByName.put(constraint.getConstraintName(), constraint);
        }

        //Now add the current column name to the constraint
        constraint.getColumnNames().add(columnName);
      }
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
    //Now add all the constraints to the table
    Iterator<Constraint> constraintsItr = constraintsByName.values().iterator();
    while (constraintsItr.hasNext())
    {
      Constraint cnst = constraintsItr.next();
      cnst.attachToTableDefinition(tableDef);
    }
  }

  /**
   * @param tableDef
   * @throws SQLException
   */
  @Override
  protected void fillInIndexes(TableDefinition tableDef) throws SQLException
  {
    // The map finds an index already seen, while the list keeps first-seen order, which is index
    // id order from the query.
    Map<String, IndexDefinition> indexesByName = new HashMap<String, IndexDefinition>();
    List<IndexDefinition> indexes = new ArrayList<IndexDefinition>();
    ResultSet rst = null;
    PreparedStatement stmt = null;
    try
    {
      StringBuilder sql = new StringBuilder();
      // Statistics objects are filtered out by the _WA_Sys name prefix and by IsStatistics.
      // Indexes that back primary key or unique constraints are filtered out because
      // fillInKeyConstraints already records them. IsUnique equal to 1 marks a unique index.
      sql.append("select si.name index_name, sc.name column_name, indexproperty(so.id, si.name, 'IsUnique') uniqueness ")
        .append("from sysindexes si, sysobjects so, syscolumns sc, sysindexkeys sik ")
        .append("where so.id = si.id and so.xtype = 'U' ")
        .append("and sc.id = so.id ")
        .append("and sik.colid = sc.colid and si.indid = sik.indid and sik.id = so.id ")
        .append("and lower(so.name) = ? ")
        .append("and si.name not like '_WA_Sys%' ")
        .append("and (indexproperty(so.id, si.name, 'IsStatistics') is null ")
        .append("or indexproperty(so.id, si.name, 'IsStatistics') = 0) ")
        .append("and (objectproperty(object_id(si.name), 'isPrimaryKey') is null ")
        .append("or objectproperty(object_id(si.name), 'isPrimaryKey') = 0) ")
        .append("and (objectproperty(object_id(si.name), 'IsUniqueCnst') is null ")
        .append("or objectproperty(object_id(si.name), 'IsUniqueCnst') = 0) ")
        .append("order by si.indid, sik.keyno ");

      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableDef.getTableName().toLowerCase());

      rst = stmt.executeQuery();
      while(rst.next())
      {
        // Index names keep their original case, while column names are lowercased.
        String indexName = rst.getString("index_name");
        String columnName = rst.getString("column_name").toLowerCase();
        boolean isUnique = 1 == rst.getInt("uniqueness");
        boolean isNameGenerated = false;

        IndexDefinition index = indexesByName.get(indexName);
        if (index == null)
        {
          index = new IndexDefinition(indexName,
              tableDef.getTableName(), null, isUnique, isNameGenerated);
          indexesByName.put(indexName, index);
          indexes.add(index);
        }
        index.getColumnNames().add(columnName);
      }
      // Replaces any earlier index list on the definition; when no rows match, the list is empty.
      tableDef.setIndexDefinitions(indexes);
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
  }

  /*
   * @see blackboard.db.schema.impl.AbstractDbSchema#getImplDataType(java.lang.String)
   */
  @Override
  public String getImplDataType(String genericDataType)
  {
    // Generic timestamp is written as datetime, the opposite direction from the read path, which
    // turns the server's timestamp into rowversion; all other types pass through unchanged.
    if ("timestamp".equalsIgnoreCase(genericDataType))
    {
      return "datetime";
    }
    return genericDataType;
  }

  @Override
  public String getImplDefaultValue(String genericDefaultValue)
  {
    // Inverse of the read path's getdate() to NOW mapping; other values pass through unchanged.
    return ("NOW".equalsIgnoreCase(genericDefaultValue) ? "GETDATE()" : genericDefaultValue);
  }

  @Override
  public String getSchemaName()
  {
    return _dbName;
  }
  
  @Override
  public String getHostName()
  {
    return _dbHostName;
  }
  
  @Override
  public String getInstanceName()
  {
    return _dbInstanceName;
  }
  
  public void setSchemaName(String dbName)
  {
    // Changes the schema name and the URL from getJdbcUrl() but not the data source already given
    // to the superclass.
    _dbName = dbName;
  }

  /*
   * @see blackboard.db.schema.impl.AbstractDbSchema#alterSequenceDefinition(blackboard.db.schema.SequenceDefinition)
   */
  @Override
  public void alterSequenceDefinition(SequenceDefinition sequence)
  {
  }

  /*
   * @see blackboard.db.schema.impl.AbstractDbSchema#alterColumn(blackboard.db.schema.ColumnDefinition, blackboard.db.schema.ColumnDefinition)
   */
  @Override
  public void alterColumn(ColumnDefinition desiredColumn, ColumnDefinition currentColumn)
      throws SQLException
  {
    /* Not using ALTER TABLE <TABLE> ALTER COLUMN <COLUMN> SET DEFAULT
     * because we need the name to drop it first.
     */
    if (currentColumn.getDefaultValue() != null)
    {
      // SQL Server will not alter a column while a default constraint is bound to it, so the old
      // default is dropped by name first. The order is: drop the default, alter the type or
      // nullability, then add the new default.
      StringBuilder sql = new StringBuilder();
      sql.append("ALTER TABLE ");
      sql.append(currentColumn.getTableName());
      sql.append(" DROP CONSTRAINT ");
      sql.append(currentColumn.getDefaultConstraintName());

      executeSQL(sql.toString());
    }

    //Data type and nullability checks will help reduce cost.
    if (!getImplDataType(desiredColumn.getDataType()).equals(currentColumn.getImplDataType()) ||
        desiredColumn.isNullable() != currentColumn.isNullable())
    {
      // Runs only when the mapped type or the nullability differs; a desired "timestamp" against a
      // current impl type "datetime" compares equal and issues nothing.
      StringBuilder sql = new StringBuilder();
      sql.append("ALTER TABLE ");
      sql.append(desiredColumn.getTableName());
      sql.append(" ALTER COLUMN ");
      sql.append(desiredColumn.getColumnName());
      sql.append(" ");
      sql.append(getImplDataType(desiredColumn.getDataType()));
      sql.append(" ");
      if (desiredColumn.isNullable())
      {
        sql.append(" NULL ");
      }
      else
      {
        sql.append(" NOT NULL ");
      }
      executeSQL(sql.toString());
    }

    if (desiredColumn.getDefaultValue() != null)
    {
      // With default NOW this gives "ALTER TABLE t ADD CONSTRAINT <generated name> DEFAULT
      // GETDATE() FOR col"; the extra spaces the builders append elsewhere are ignored by SQL.
      StringBuilder sql = new StringBuilder();
      sql.append("ALTER TABLE ");
      sql.append(desiredColumn.getTableName());
      sql.append(" ADD CONSTRAINT ");
      sql.append(desiredColumn.generateDefaultConstraintName());
      sql.append(" DEFAULT ");
      String defValue = getImplDefaultValue(desiredColumn.getDefaultValue());
      sql.append(defValue);
      sql.append(" FOR ");
      sql.append(desiredColumn.getColumnName());

      executeSQL(sql.toString());
    }
  }

  /*
   * @see blackboard.db.schema.impl.AbstractDbSchema#addColumn(blackboard.db.schema.ColumnDefinition)
   */
  @Override
  public void addColumn(ColumnDefinition desiredColumn) throws SQLException
  {
    // Example: column "created", type "timestamp", default NOW, not nullable gives "ALTER TABLE t
    // ADD created datetime DEFAULT GETDATE() NOT NULL"; IDENTITY comes before DEFAULT when set.
    StringBuilder sql = new StringBuilder();
    sql.append("ALTER TABLE ");
    sql.append(desiredColumn.getTableName());
    sql.append(" ADD ");
    sql.append(desiredColumn.getColumnName());
    sql.append(" ");
    sql.append(getImplDataType(desiredColumn.getDataType()));
    sql.append(" ");
    if (desiredColumn.isIdentity())
    {
      sql.append(" IDENTITY ");
    }
    if (desiredColumn.getDefaultValue() != null)
    {
      String defValue = getImplDefaultValue(desiredColumn.getDefaultValue());
      sql.append("DEFAULT ");
      sql.append(defValue);
      sql.append(" ");
    }
    if (desiredColumn.isNullable())
    {
      sql.append(" NULL ");
    }
    else
    {
      sql.append(" NOT NULL ");
    }

    executeSQL(sql.toString());
  }

  @Override
  public void createTable(TableDefinition desiredTableDef) throws SQLException
  {
    // Each column is written as addColumn writes it, followed by any inline check constraint;
    // primary, foreign and unique keys and indexes are not created here.
    List<ColumnDefinition> desiredColumns = desiredTableDef.getColumnDefinitions();
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ");
    sql.append(desiredTableDef.getTableName());
    sql.append(" ( ");
    for (int j = 0; j < desiredColumns.size(); j++)
    {
      ColumnDefinition colDef = desiredColumns.get(j);
      sql.append(colDef.getColumnName());
      sql.append(" ");
      sql.append(getImplDataType(colDef.getDataType()));
      sql.append(" ");
      if (colDef.isIdentity())
      {
        sql.append(" IDENTITY ");
      }
      if (colDef.getDefaultValue() != null)
      {
        String defValue = getImplDefaultValue(colDef.getDefaultValue());
        sql.append("DEFAULT ");
        sql.append(defValue);
        sql.append(" ");
      }
      if (colDef.isNullable())
      {
        sql.append(" NULL ");
      }
      else
      {
        sql.append(" NOT NULL ");
      }
      //Check constraints are embedded in the column definition.
      CheckValueConstraint cvConst = colDef.getCheckValueConstraint();
      if (cvConst != null)
      {
        // A generated name is left out, so the server generates a fresh one instead of reusing the
        // old one.
        if (!cvConst.isNameGenerated())
        {
          sql.append(" CONSTRAINT "); //Only add constraint name if it is non-generated.
          sql.append(cvConst.getConstraintName());
        }
        // Accepted values A and B on column status give "CHECK (status IN ('A','B') )", with
        // commas only between values.
        sql.append(" CHECK (");
        sql.append(cvConst.getColumnName());
        sql.append(" IN (");
        Iterator<String> acceptedValuesItr = cvConst.getAcceptedValues().iterator();
        while (acceptedValuesItr.hasNext())
        {
          sql.append("'");
          sql.append(acceptedValuesItr.next());
          sql.append("'");
          if (acceptedValuesItr.hasNext())
          {
            sql.append(",");
          }
        }
        sql.append(") ) ");
      }
      // Commas separate columns, with none after the last one.
      if (j < desiredColumns.size() - 1)
      {
        sql.append(",");
      }
    }
    sql.append(" ) ");

    executeSQL(sql.toString());
  }

  @Override
  protected String generateStoredProcedureSQL(String procName, List<String> inParamNames, List<String> outParamNames)
  {
    // Input names come first and output names second, so parameters must be bound in that order:
    // procName "p", inputs ["a"], outputs ["b"] gives "EXEC p @a = ?, @b = ?".
    List<String> params = new ArrayList<String>();
    params.addAll(inParamNames);
    params.addAll(outParamNames);

    StringBuilder sql = new StringBuilder("EXEC ");
    sql.append(procName);
    sql.append(" ");
    for(int i=0; i<params.size(); i++)
    {
      String parameterName = params.get(i);

      sql.append("@");
      sql.append(parameterName);
      sql.append(" = ?");
      if (i<(params.size()-1))
      {
        sql.append(", ");
      }
    }
    return sql.toString();
  }

  @Override
  public void dropIndex(IndexDefinition currentIndexDef) throws SQLException
  {
    // SQL Server's older syntax names the index as table.index.
    String sql = "drop index " + currentIndexDef.getTableName() + "." + currentIndexDef.getIndexName();
    executeSQL(sql);
  }


  @Override
  public void rebuildIndex(String indexName, boolean reverse) throws SQLException
  {
  }

  @Override
  public void dropRestrictingIndexesAndConstraintsOnColumn(
      TableDefinition currentTableDef, ColumnDefinition currentColumn)
      throws SQLException
  {
    //Drop the default constraint
    if (currentColumn.getDefaultConstraintName() != null
        && !currentColumn.getDefaultConstraintName().equals(""))
    {
      // The default is dropped first when a constraint name is recorded; the empty-string check
      // skips columns that have no default.
      dropConstraint(currentColumn.getTableName(), currentColumn.getDefaultConstraintName());
    }

    //Drop any restricting constraints
    //UQ Constraints in SQL Server are treated like Restricting Indexes
    List<UniqueConstraint> uqConstsOnTable = currentTableDef.getUniqueConstraints();
    // Each unique or primary key constraint that includes the column is dropped through the
    // inherited dropConstraint.
    for (UniqueConstraint uqConstToDrop : uqConstsOnTable)
    {
      for (String columnName : uqConstToDrop.getColumnNames())
      {
        if (columnName.equalsIgnoreCase(currentColumn.getColumnName()))
        {
          dropConstraint(uqConstToDrop);
        }
      }
    }

    //Drop any restricting primary key constraint
    PrimaryKeyConstraint pkConst = currentTableDef.getPrimaryKeyConstraint();
    if (pkConst != null)
    {
      for (String columnName : pkConst.getColumnNames())
      {
        if (columnName.equalsIgnoreCase(currentColumn.getColumnName()))
        {
          dropConstraint(pkConst);
        }
      }
    }

    //Drop any restricting indexes
    fillInIndexes(currentTableDef);
    List<IndexDefinition> indexesOnTable = currentTableDef.getIndexDefinitions();
    for (IndexDefinition indexToDrop : indexesOnTable)
    {
      for (String columnName : indexToDrop.getColumnNames())
      {
        if (columnName.equalsIgnoreCase(currentColumn.getColumnName()))
        {
          dropIndex(indexToDrop);
        }
      }
    }
  }

  @Override
  public void clearTableDefinitionByName(String tableName)
  {
    // Removes only the entry whose key matches tableName exactly, so a name cached with different
    // case stays cached.
    _tableDefsByName.remove(tableName);
  }
  
  @SuppressWarnings("resource")
  public static void enableSnapshotIsolation(Connection con, String dbName)
      throws SQLException
  {
    StringBuilder sql = new StringBuilder();
    
    // The subquery returns a row only when read-committed snapshot is already on, so a NULL result
    // means it is off. The database is then set to SINGLE_USER WITH ROLLBACK IMMEDIATE so the
    // ALTER can get exclusive access, and is returned to MULTI_USER afterwards. The name is bound
    // as a parameter for the lookup but concatenated into ALTER DATABASE, which takes no
    // parameters for identifiers.
    sql.append(" IF (SELECT is_read_committed_snapshot_on FROM sys.databases WHERE is_read_committed_snapshot_on = 1 and name = ?) IS NULL ")
       .append(" ALTER DATABASE " + dbName + " SET SINGLE_USER WITH ROLLBACK IMMEDIATE ")
       .append(" ALTER DATABASE " + dbName + " SET READ_COMMITTED_SNAPSHOT ON ")
       .append(" ALTER DATABASE " + dbName + " SET MULTI_USER ");
    
    PreparedStatement stmt = null;
    try
    {
      stmt = con.prepareStatement(sql.toString());
      stmt.setString(1, dbName);
      stmt.execute();
    }
    catch (SQLException e)
    {
      // The exception is rethrown unchanged; only the statement is closed, and the connection
      // stays with the caller.
      throw e;
    }
    finally
    {
      if (stmt != null)
      {
        stmt.close();
      }
    }
  }
  
  @SuppressWarnings("resource")
  public static void enableIndexedViews(Connection con, String dbName)
      throws SQLException
  {
    StringBuilder sql = new StringBuilder();
    
    // Turns on the session-level settings SQL Server requires for indexed views (ANSI_NULLS,
    // ANSI_PADDING, CONCAT_NULL_YIELDS_NULL, ANSI_WARNINGS, QUOTED_IDENTIFIER and ARITHABORT ON,
    // with NUMERIC_ROUNDABORT OFF) as database defaults in one batch.
    sql.append(" ALTER DATABASE " + dbName + " SET ANSI_NULLS ON ")
       .append(" ALTER DATABASE " + dbName + " SET ANSI_PADDING ON ")
       .append(" ALTER DATABASE " + dbName + " SET CONCAT_NULL_YIELDS_NULL ON ")
       .append(" ALTER DATABASE " + dbName + " SET ANSI_WARNINGS ON ")
       .append(" ALTER DATABASE " + dbName + " SET QUOTED_IDENTIFIER ON ")
       .append(" ALTER DATABASE " + dbName + " SET ARITHABORT ON ")
       .append(" ALTER DATABASE " + dbName + " SET NUMERIC_ROUNDABORT OFF ");
    
    PreparedStatement stmt = null;
    try
    {
      stmt = con.prepareStatement(sql.toString());
      stmt.execute();
    }
    catch (SQLException e)
    {
      throw e;
    }
    finally
    {
      if (stmt != null)
      {
        stmt.close();
      }
    }
  }
  
  public static String getKillUserProcessesSQL(String dbUserName)
  {
    // Only builds and returns the T-SQL text without running it. The first cursor visits every
    // database and drops the user where it exists; the second kills every session whose login
    // matches.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    
    pw.println("DECLARE ");
    pw.println("   @name varchar(50), ");
    pw.println("   @spid NUMERIC, ");
    pw.println("   @cmd VARCHAR(300); ");
    pw.println("   DECLARE adb CURSOR LOCAL FOR ");
    pw.println("      SELECT name ");
    pw.println("      FROM sysdatabases; ");
    pw.println("   DECLARE ap CURSOR LOCAL FOR ");
    pw.println("      SELECT spid ");
    pw.println("      FROM sysprocesses ");
    pw.println("      WHERE loginame = '" + dbUserName + "'; ");
    pw.println("BEGIN ");
    pw.println("   OPEN adb; ");
    pw.println("   FETCH NEXT FROM adb INTO @name; ");
    pw.println("   WHILE @@FETCH_STATUS = 0 ");
    pw.println("   BEGIN ");
    // Quotes inside the dynamic string are doubled; for user "u" and database "db1", @cmd becomes
    // "use db1; if ((select count(*) from sysusers where name='u')>0) exec sp_dropuser 'u';".
    pw.println("      SET @cmd='use ' + @name + '; if ((select count(*) from sysusers where name=''" + dbUserName + 
        "'')>0) exec sp_dropuser ''" + dbUserName +"'';'; ");
    pw.println("      EXEC(@cmd); ");
    pw.println("      FETCH NEXT FROM adb INTO @name; ");
    pw.println("   END ");
    pw.println("   CLOSE adb; ");
    pw.println("   OPEN ap; ");
    pw.println("   FETCH NEXT FROM ap INTO @spid; ");
    pw.println("   WHILE @@FETCH_STATUS = 0 ");
    pw.println("   BEGIN ");
    // KILL does not accept a variable, so the spid is turned into text with str and run through
    // dynamic EXEC.
    pw.println("      SET @cmd='KILL '+ str(@spid); ");
    pw.println("      EXEC(@cmd); ");
    pw.println("      FETCH NEXT FROM ap INTO @spid; ");
    pw.println("   END ");
    pw.println("   CLOSE ap; ");
    pw.println("END ");
    
    // The flush makes sure everything printed has reached the StringWriter before its text is
    // read.
    pw.flush();
    return sw.toString();
  }
}
