/*
 * Reads the structure of an Oracle schema into generic table, column, constraint, index and
 * sequence definitions, and writes DDL that moves the schema toward desired definitions. Reading
 * starts in getTableDefinitionByName, which loads columns from user_tab_cols and then, only when
 * columns exist, fills in constraints, indexes and sequences from the data dictionary; the result
 * is cached per lower-cased table name until refreshed or cleared. Writing builds CREATE, ALTER,
 * DROP and PL/SQL text, translating generic type names and defaults through getImplDataType and
 * getImplDefaultValue, and runs it through the inherited executeSQL. Sequence lookup depends on
 * identity flags already set on the columns, so columns must be loaded before sequences.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

public class OracleSchema extends AbstractDbSchema
{
  /**
   * Driver class handed to DirectDataSource by the constructors that take connection parameters.
   */
  private static final String JDBC_DRIVER_NAME = "oracle.jdbc.driver.OracleDriver";
  /**
   * Accepts a check condition only if it has "IN (" and has no "NOT IN (" anywhere, thanks to the
   * leading negative lookahead; group 1 captures the text between the parentheses. For example,
   * "status IN ('A','B')" gives "'A','B'", while "x NOT IN ('A')" is rejected.
   */
  private static final Pattern VALID_SEARCH_CONDITION = Pattern.compile("(?!.*\\bNOT\\s+IN\\s*\\().*\\s*IN\\s*\\((.*)\\)", Pattern.CASE_INSENSITIVE);

  /**
   * The Oracle user name, which is also the schema that the user_* dictionary views describe;
   * getSchemaName returns it.
   */
  private final String _dbName;
  // The TableDefs we've created, cached for later use.
  private final Map<String, TableDefinition> _tableDefsByName = new HashMap<String, TableDefinition>();

  // Only set when the schema is built from connection parameters.
   private String _dbHostName;
   private String _dbPort;
   private String _dbSID;

  /**
   * @deprecated use {@link #OracleSchema(String, String, String, String, String, String)} instead.
   */
  @Deprecated
  public OracleSchema(String dbHostName, String dbPort, String dbSID, 
                      String dbUserName, String dbPassword)
    throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // Uses the user name as the dbKey as well.
    this(dbHostName, dbPort, dbSID, dbUserName, dbPassword, dbUserName);
  }

  public OracleSchema(String dbHostName, String dbPort, String dbSID, 
                      String dbUserName, String dbPassword, String dbKey)
    throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
     // The DataSource is built inside the super call, so the JDBC URL comes from the static
     // getJdbcUrl rather than from the fields set below.
     super(DbSchema.DatabaseType.Oracle, createDataSource(getJdbcUrl(dbHostName, dbPort, dbSID), 
                                                 dbUserName,
                                                 dbPassword),
                                dbKey);

    _dbHostName = dbHostName;
    _dbPort = dbPort;
    _dbSID = dbSID;
    // In Oracle the user owns the schema, so the user name doubles as the schema name.
    _dbName = dbUserName;
  }

  /**
   * 
   * @param dataSource The DataSource that can generate Connections to the database.
   * @param dbName The name of the user (in Oracle parlance).
   */
  public OracleSchema(DataSource dataSource, String dbName, String dbKey)
  {
    // Host, port and SID stay null here, so getJdbcUrl, getHostName and getInstanceName reflect
    // only what the other constructors set.
    super(DbSchema.DatabaseType.Oracle, dataSource, dbKey);

    _dbName = dbName;
  }

  /**
   * Puts the credentials into driver properties and wraps them with the driver class and URL in a
   * DirectDataSource.
   */
  private static DataSource createDataSource(String url, String username, String password)
    throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    Properties props = new Properties();
    props.setProperty("user", username);
    props.setProperty("password", password);

    // Matching ignores case, so "SYS" also logs on with the sysdba role through the internal_logon
    // property.
    if (username.equalsIgnoreCase("sys"))
    {
      props.setProperty("internal_logon", "sysdba");
    }

    return new DirectDataSource(JDBC_DRIVER_NAME, url, props);
  }

  /**
   * 
   * {@inheritDoc}
   */
  public List<String> getEntityNamesByType(String entityType) throws SQLException
  {
    // The entity type is passed straight through as an Oracle object_type value, such as "VIEW" or
    // "PROCEDURE".
    return getObjectNamesByType(entityType);
  }

  public String getJdbcUrl()
  {
    // For example, host "db1", port "1521" and SID "orcl" yield jdbc:oracle:thin:@db1:1521:orcl.
    return getJdbcUrl(_dbHostName, _dbPort, _dbSID);
  }

  /**
   * Returns null when the sequence has no cache value, and alterSequenceDefinition then runs
   * nothing. Otherwise it returns an anonymous PL/SQL block that alters the cache only when the
   * sequence already exists, and does nothing when it is missing. The name is compared against
   * LOWER(sequence_name), so it only matches when given in lower case.
   */
  public static final String getAlterSequenceSql(SequenceDefinition sequence)
  {
    if (StringUtil.isEmpty(sequence.getSequenceCache()))
    {
      return null;
    }
    
    StringBuilder sql = new StringBuilder();
    
    // Running a plain CREATE SEQUENCE twice fails with
    //
    //  ORA-955: name is already used by an existing object
    //
    // so if the sequence already exists, alter it so it has the
    // appropriate cache value.
    // 
    sql.append("DECLARE");
    sql.append("   v_count NUMBER; ");
    sql.append("   BEGIN ");
    sql.append("      SELECT COUNT(*) INTO v_count FROM user_sequences "); 
    sql.append("        WHERE LOWER(sequence_name) = '").append(sequence.getSequenceName()).append("'; " );
    sql.append("      IF (v_count > 0) THEN ");
    // DDL cannot appear directly inside a PL/SQL block, so the ALTER statement is run through
    // EXECUTE IMMEDIATE as a quoted string.
    sql.append("         EXECUTE IMMEDIATE 'alter sequence ").append(sequence.getSequenceName());
    sql.append(" cache " + sequence.getSequenceCache());
    sql.append("'; " );
    sql.append("      END IF; ");
    sql.append("   END; ");
    
    return sql.toString();
  }

  /**
   * Returns null when there is no name, so createTable skips it. Otherwise it returns a PL/SQL
   * block that creates the sequence only if user_sequences has no entry with that lower-cased
   * name, which lets the same script run more than once.
   */
  public static final String getCreateSequenceSql(SequenceDefinition sequence)
  {
    // If there's no sequence name, we can't do anything.
    if (StringUtil.isEmpty(sequence.getSequenceName()))
    {
      return null;
    }
    
    StringBuilder sql = new StringBuilder();
    
    // Running a plain CREATE SEQUENCE twice fails with
    //
    //  ORA-955: name is already used by an existing object
    //
    // so query to see if the sequence exists, and only if it doesn't,
    // build and EXECUTE IMMEDIATE the create statement.
    // 
    sql.append("DECLARE");
    sql.append("   v_count NUMBER; ");
    sql.append("   BEGIN ");
    sql.append("      SELECT COUNT(*) INTO v_count FROM user_sequences "); 
    sql.append("        WHERE LOWER(sequence_name) = '").append(sequence.getSequenceName()).append("'; " );
    sql.append("      IF (v_count = 0) THEN ");
    sql.append("         EXECUTE IMMEDIATE 'create sequence ").append(sequence.getSequenceName());
    
    // The cache clause is added only when a cache value is set; without it the sequence gets
    // Oracle's default cache.
    if (null != sequence.getSequenceCache())
    {
      sql.append(" cache " + sequence.getSequenceCache());  
    }
   
    sql.append("'; " );
    sql.append("      END IF; ");
    sql.append("   END; ");

    return sql.toString();  
  }
  
  /**
   * Builds a thin-driver URL in the host:port:SID form.
   */
  protected static String getJdbcUrl(String dbHostName, String port, String sid)
  {
     return "jdbc:oracle:thin:@" + dbHostName + ":" + port + ":" + sid;
  }
  
  /**
   * {@inheritDoc}
   */ 
  public boolean databaseExists(String dbName) throws SQLException
  {
    // Quotes are doubled so the name stays inside the string literal.
    String sql = "SELECT username FROM dba_users WHERE lower(username) = '" + dbName.toLowerCase().replace("'", "''") + "'";
    // Lower-casing both sides makes the user-name match ignore case.
    return executeSQL(sql);
  }
    
  /**
   * Returns lower-cased names of the connected user's objects of one object_type, sorted by name.
   * Recycle-bin objects, whose names start with BIN$, are left out.
   */
  private List<String> getObjectNamesByType(String type) throws SQLException
  {
    List<String> results = new ArrayList<String>();
    String sql = "SELECT lower(object_name) FROM user_objects WHERE object_type = ? ORDER BY lower(object_name)";
    PreparedStatement stmt = null;
    ResultSet rst = null;
    try
    {
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, type);
      rst = stmt.executeQuery();
      while(rst.next())
      {
        String objectName = rst.getString(1);
        // The query already lower-cases names, so the prefix test uses lower-case "bin$".
        if(!objectName.startsWith("bin$"))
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
   * This is used for retrieving views, stored procedures, triggers, and functions.
   * {@inheritDoc}
   */
  public String getCreationScriptByName(String entityType, String name) throws SQLException
  {
    // Views are rebuilt from their column list and query text rather than read from user_source.
    if("VIEW".equals(entityType)) 
    {
      return getViewSqlByName(name);
    }
    // Stored source in user_source begins with the object kind, such as "PROCEDURE name", so
    // prefixing "CREATE OR REPLACE " and concatenating the rows in line order yields a runnable
    // script. If nothing matches, only the prefix is returned.
    if("FUNCTION".equals(entityType) || "PROCEDURE".equals(entityType) || "TRIGGER".equals(entityType))
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT text FROM user_source ")
        .append("WHERE (LOWER(name) = ?) ")
        .append("ORDER BY line");
      PreparedStatement stmt = null;
      ResultSet rst = null;
      StringBuilder sb = new StringBuilder();
      sb.append("CREATE OR REPLACE ");
      try
      {
        stmt = getConnection().prepareStatement(sql.toString());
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
    else
    {
      // Any other entity type, including null, ends in an unchecked exception.
      throw new RuntimeException("Cannot get source for entities of type: " + entityType);
    }
  }

  /**
   * Builds "CREATE OR REPLACE VIEW name ( col,... ) AS query". The column list comes from
   * getColumnDefinitionsByTableName, since user_tab_cols also lists view columns, and the query
   * text comes from user_views. For a view v with columns a and b the header reads "CREATE OR
   * REPLACE VIEW v ( a,", "b", ")", "AS" on separate lines. If no view matches, only that header
   * is returned.
   */
  public String getViewSqlByName(String name) throws SQLException 
  {
    StringWriter sw = new StringWriter();      
    PrintWriter pw = new PrintWriter(sw);
    List<ColumnDefinition> colDefs = getColumnDefinitionsByTableName(name);
    pw.print("CREATE OR REPLACE VIEW " + name + " ( ");
    for(int i=0;i<colDefs.size();i++)
    {
      ColumnDefinition cd = colDefs.get(i);
      pw.print(cd.getColumnName());
      // Every column except the last is followed by a comma.
      if(i < (colDefs.size() - 1))
        pw.print(",");
      pw.println();
    }
    pw.println(")");
    pw.println("AS");
    String sql = "SELECT text FROM user_views WHERE (LOWER(view_name) = ?) ";
    PreparedStatement stmt = null;
    ResultSet rst = null;
    try
    {
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, name.toLowerCase());        
      rst = stmt.executeQuery();
      while(rst.next())
      {
        pw.print(rst.getString(1));
      }
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
    // The PrintWriter must be flushed before the StringWriter is read, or buffered text could be
    // missing.
    pw.flush();
    return sw.toString();
  }

  /**
   * If no ColumnDefinitions are found, the returned list will be empty -
   * but definitely not null.
   * 
   * @param tableName
   * @return A List of the ColumnDefinitions for the specified table.
   * @throws SQLException 
   */
  private List<ColumnDefinition> getColumnDefinitionsByTableName(String tableName) throws SQLException
  {
    // Lower case is kept for the ColumnDefinitions, while the query below upper-cases the name
    // because Oracle stores unquoted identifiers in upper case.
    tableName = tableName.toLowerCase();

    // We'd prefer not to cache these, because it might change out from under us.
    List<ColumnDefinition> colDefsList = new ArrayList<ColumnDefinition>();

    StringBuilder sql = new StringBuilder();
    // Sorting by column_id keeps the columns in their declared order.
    sql.append("select column_name,data_type,data_length, char_length, ")
    .append(" data_precision, data_scale, data_default, nullable ")
    .append(" from user_tab_cols where table_name = ? order by table_name, column_id ");

    PreparedStatement stmt = null;
    ResultSet rst = null;
    try
    {
      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableName.toUpperCase());
      rst = stmt.executeQuery();
      while(rst.next())
      {
        String columnName = rst.getString("column_name").toLowerCase();
        String strDataType = rst.getString("data_type");
        Integer length = rst.getInt("data_length");
        Integer charLength = rst.getInt("char_length");
        // getInt returns 0 for SQL NULL, so map that back to null.
        if(rst.wasNull())
        {
          length = null;
        }

        // See comments above 'length'.
        Integer precision = rst.getInt("data_precision");
        if(rst.wasNull())
        {
          precision = null;
        }

        // See comments above 'length'.
        Integer decimalDigits = rst.getInt("data_scale");
        if(rst.wasNull())
        {
          decimalDigits = null;
        }

        // There's all kinds of stuff after the actual default value in this column, but
        // it's not what we want.
        String defaultValue = rst.getString("data_default");
        if(defaultValue != null)
        {
          defaultValue = defaultValue.trim();
          // Map Oracle's SYSDATE to the generic NOW.
          if(defaultValue.equals("SYSDATE"))
          {
            defaultValue = "NOW";
          }

          // A default of NULL is the same as no default.
          if(defaultValue.equalsIgnoreCase("NULL"))
          {
            defaultValue = null;
          }
        }

        // The dictionary reports 'Y' or 'N'; any value other than 'N' counts as nullable.
        boolean isNullable = !"N".equalsIgnoreCase(rst.getString("nullable"));

        String dataType = strDataType.toLowerCase();

        // Character types get their character length appended; for example, VARCHAR2 with
        // char_length 50 becomes "varchar2(50)".
        if(  dataType.equalsIgnoreCase("varchar2") || dataType.equalsIgnoreCase("varchar")
          || dataType.equalsIgnoreCase("char")  
          || dataType.equalsIgnoreCase("nvarchar2") || dataType.equalsIgnoreCase("nvarchar")
          || dataType.equalsIgnoreCase("nchar"))
        {
          if(charLength != null)
            dataType += "(" + charLength + ")";
        }

        else if(strDataType.equalsIgnoreCase("number"))
        {
          // For NUMBER columns the length slot takes the precision. NUMBER(10,2) becomes
          // "number(10,2)", no precision with scale 0 (how Oracle stores INTEGER) becomes
          // "integer", and no precision with a null scale stays plain "number".
          length = precision;

          // A number without precision and with scale 0 is an integer.
          if(length == null
            && decimalDigits != null
            && decimalDigits.intValue() == 0)
          {
            dataType = "integer";
          }

          else if(precision != null)
          {
            dataType += "(" + precision;

            if(decimalDigits != null)
            {
              dataType += "," + decimalDigits;
            }
            dataType += ")";
          }
        }

        boolean isIdentity = ColumnDefinition.isIdentity(columnName, tableName, isNullable);
        ColumnDefinition cd = new ColumnDefinition(tableName, columnName, null,
                                                   dataType,
                                                   isNullable, defaultValue,
                                                   isIdentity, null);
        colDefsList.add(cd);
      }
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }

    return colDefsList;
  }

  /**
   * Fills in the {@link Constraint Constraints} for a given {@link TableDefinition}.
   *
   * @param tableDef
   * @throws SQLException
   */
  protected void fillInConstraints(TableDefinition tableDef) throws SQLException 
  {
    // The query yields one row per constraint column, so constraints are gathered by name and each
    // row adds its column to the one already built.
    Map<String,Constraint> constraintsByName = new HashMap<String,Constraint>();
    ResultSet rst = null;
    PreparedStatement stmt = null;

    try 
    {
      StringBuilder sql = new StringBuilder();
      
      sql.append("select uc.constraint_type, uc.constraint_name, ucc.column_name, uc.generated, ");
      sql.append("fcuc.table_name r_table_name, uc.search_condition ");
      sql.append("from USER_CONSTRAINTS uc ");

      // This join is used to fill in the referenced table of foreign key constraints.
      
      sql.append("left outer join user_CONSTRAINTS fcuc on uc.R_CONSTRAINT_NAME = fcuc.constraint_name and uc.TABLE_NAME = ? ");
      
      // The inner join restricts rows to this table's constraint columns. Check constraints ('C')
      // are kept only when user-named, which drops system-named checks such as those Oracle
      // creates for NOT NULL; other constraint types are kept whatever their naming.
      sql.append("inner join user_cons_columns ucc on uc.constraint_name = ucc.constraint_name and ucc.TABLE_NAME = ? and (uc.GENERATED = 'USER NAME' or uc.constraint_type != 'C') ");
      
      // Ordering by name and then by position adds each constraint's columns in key order.
      sql.append("order by uc.constraint_name, ucc.position ");
      
      stmt = getConnection().prepareStatement(sql.toString());
      // Both placeholders take the same upper-cased table name, once for the foreign-key join and
      // once for the column join.
      stmt.setString(1, tableDef.getTableName().toUpperCase());
      stmt.setString(2, tableDef.getTableName().toUpperCase());
      
      rst = stmt.executeQuery();
      while (rst.next()) 
      {
        String constraintType = rst.getString("constraint_type");
        String constraintName = rst.getString("constraint_name").toLowerCase();
        String columnName = rst.getString("column_name").toLowerCase();

        // Lower-case this later, if it is non-null.
        String relationalTableName = rst.getString("r_table_name");
        // Any GENERATED value other than 'USER NAME' marks the name as system-generated.
        boolean isNameGenerated = !"USER NAME".equals(rst.getString("generated"));
        if (relationalTableName != null)
        {
          relationalTableName = relationalTableName.toLowerCase();
        }

        // The first row of a constraint builds it; later rows with the same name reuse it.
        Constraint constraint = constraintsByName.get(constraintName);
        if (constraint == null) 
        {
          if (constraintType.equals("C"))
          {
            String searchCondition = rst.getString("search_condition");
            // Only check constraints with a list of accepted values are picked up
            // here - other check constraints are skipped.
            Matcher m = VALID_SEARCH_CONDITION.matcher(searchCondition.trim());
            // A check condition that does not match leaves constraint null, so nothing is stored,
            // and each later row of that constraint is tested again.
            if(m.matches())
            {
              CheckValueConstraint cvConstraint = new CheckValueConstraint(constraintName, tableDef.getTableName(), null, isNameGenerated);
              constraint = cvConstraint;
              List<String> acceptedValues = new ArrayList<String>();
              String comSepList = m.group(1);
              // For example, "'A', 'B'" splits into "'A'" and " 'B'"; trimming and stripping the
              // surrounding quotes leaves A and B.
              String[] values = comSepList.split(",");
              for(String value : values)
              {
                String tmp = value.trim();
                // remove quotes from start and end.
                if(tmp.length() > 1 && tmp.startsWith("'") && tmp.endsWith("'"))
                  tmp = tmp.substring(1, tmp.length()-1);
                acceptedValues.add(tmp);
              }
              cvConstraint.setAcceptedValues(acceptedValues);
            }
          }
          
          else if (constraintType.equals("P")) 
          {
            constraint = new PrimaryKeyConstraint(constraintName, tableDef.getTableName(), null, isNameGenerated);
            // The index is looked up under the constraint's name; an index_type containing "/REV",
            // such as NORMAL/REV, marks a reverse-key index. If no index of that name exists, the
            // key is treated as not reverse.
            String indexType = getIndexType(constraintName);
            boolean isReverse = (indexType != null && indexType.toLowerCase().contains("/rev"));
            ((PrimaryKeyConstraint)constraint).setUseReverseIndex(isReverse);
          }
          
          else if (constraintType.equals("R")) 
          {
            ForeignKeyConstraint fkConstraint = new ForeignKeyConstraint(constraintName, tableDef.getTableName(), null, isNameGenerated);
            fkConstraint.setReferencedTableName(relationalTableName);
            constraint = fkConstraint;
          }
          
          else if (constraintType.equals("U"))
          {
            constraint = new UniqueConstraint(constraintName, tableDef.getTableName(), null, isNameGenerated);
          }
          
          else
          {
            // Types other than C, P, R and U abort the whole fill; the finally block still closes
            // the cursor and statement.
            throw new RuntimeException("Unrecognized constraint type: " + constraintType);
          }
        }
        
        if (constraint != null)
        {
          // Each row adds its column in position order, then the constraint is stored under its
          // lower-cased name.
          constraint.getColumnNames().add(columnName);
          constraintsByName.put(constraint.getConstraintName(), constraint);
        }
      }
    }
    
    finally 
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
     
    // Now for the work of getting the TableDef fully set up.
    tableDef.setPrimaryKeyConstraint(null);
    tableDef.setForeignKeyConstraints(new ArrayList<ForeignKeyConstraint>());
    tableDef.setUniqueConstraints(new ArrayList<UniqueConstraint>());

    // HashMap iteration order is not defined, so constraints are attached in no particular order.
    Iterator<Constraint> constraintsItr = constraintsByName.values().iterator();
    while(constraintsItr.hasNext())
    {
      Constraint cnst = constraintsItr.next();
      cnst.attachToTableDefinition(tableDef);
    }
  }
  

  /**
   * Returns the index_type of the named index from the first matching row, or null when the user
   * has no such index.
   */
  private String getIndexType(String indexName) throws SQLException
  {
    String sql = "select index_type from user_indexes where index_name = ?";
    PreparedStatement stmt = null;
    ResultSet rst = null;
    try 
    {
      stmt = getConnection().prepareStatement(sql);
      stmt.setString(1, indexName.toUpperCase());
      rst = stmt.executeQuery();

      if (!rst.next()) 
      {
        return null;
      }
      else 
      {
        return rst.getString("index_type");
      }
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
  }
  
  
  /**
   * Reads the table's plain, reverse-key and function-based indexes, leaving out those that back
   * unique or primary-key constraints, and replaces the table's index definitions with them.
   * Indexes appear in name order, and each index's columns appear in position order.
   */
  protected void fillInIndexes(TableDefinition tableDef) throws SQLException 
  {
    Map<String,IndexDefinition> indexesByName = new HashMap<String,IndexDefinition>();
    List<IndexDefinition> indexes = new ArrayList<IndexDefinition>();
    ResultSet rst = null;
    PreparedStatement stmt = null;
    
    try 
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select ui.index_name, ui.index_type, ui.uniqueness, uic.column_name, ui.generated, uie.column_expression ");
      sql.append("from user_indexes ui inner join user_ind_columns uic on ui.index_name = uic.index_name and ui.table_name = uic.table_name ");
      // This join is to make sure the prospective index isn't really a (unique) constraint index.
      sql.append("left outer join user_constraints uc ");
      // Together with "uc.constraint_name is null" below, this left join acts as an anti-join: an
      // index whose name matches a unique or primary-key constraint on the table is dropped.
      sql.append("on ui.index_name = uc.constraint_name and uc.table_name = ? and (uc.constraint_type = 'U' or uc.constraint_type = 'P') ");
      // This join is to find the expressions of function-based indexes.
      sql.append("left outer join user_ind_expressions uie on uie.index_name = uic.index_name and uie.column_position = uic.column_position ");
      sql.append("where ui.index_name = uic.index_name ");
      sql.append("and ui.table_name = uic.table_name ");
      // Only these three index types are read; bitmap, domain and other kinds are ignored.
      sql.append("and (ui.index_type = 'NORMAL' or ui.index_type = 'NORMAL/REV' or ui.index_type = 'FUNCTION-BASED NORMAL') ");
      sql.append("and uc.constraint_name is null ");
      sql.append("and ui.table_name = ? ");
      sql.append("order by ui.index_name, uic.column_position ");

      stmt = getConnection().prepareStatement(sql.toString());
      stmt.setString(1, tableDef.getTableName().toUpperCase());
      stmt.setString(2, tableDef.getTableName().toUpperCase());
      
      rst = stmt.executeQuery();
      
      while (rst.next())
      {
        String indexName = rst.getString("index_name").toLowerCase();
        String uniqueness = rst.getString("uniqueness");
 
        String columnName = rst.getString("column_name").toLowerCase();
        String columnExpression = rst.getString("column_expression");
        // A reverse index has an index type containing "/rev".
        String indexType = rst.getString("index_type");
        boolean isReverse = (indexType != null && indexType.toLowerCase().contains("/rev"));
        // Here GENERATED 'Y' means Oracle named the index itself.
        boolean isNameGenerated = "Y".equals(rst.getString("generated"));
        
        IndexDefinition index = indexesByName.get(indexName);

        if (index == null) 
        {
          index = new IndexDefinition(indexName, tableDef.getTableName(), null, "UNIQUE".equalsIgnoreCase(uniqueness), isNameGenerated, false, isReverse);
          indexesByName.put(indexName, index);

          // The map finds an index again on later rows, while the list keeps the order in which
          // indexes first appear.
          indexes.add(index);
        }
          
        if (columnExpression == null)
          index.getColumnNames().add(columnName);
        else
        {
          // The column name is the first quoted name in the expression.
          String[] split = columnExpression.split("\"");
          index.getColumnNames().add(split[1].toLowerCase());
        }
      }

      // This is set inside the try, so a failed query leaves the table's earlier index list in
      // place.
      tableDef.setIndexDefinitions(indexes);
    }
    
    finally 
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
  }
  
  /**
   * This method assumes that all ColumnDefinitions have already been created in tableDef.
   * @param tableDef
   * @throws SQLException
   */
  private void fillInSequences(TableDefinition tableDef) throws SQLException
  {
    // Each column's identity flag is passed to SequenceDefinition.getSequenceNameFor; when it
    // returns a name, the cache size is read and attached to that column.
    String tableName = tableDef.getTableName();
    // There's either none or one sequence per identity column, so we
    // only need to do this work for identity columns.
    for(ColumnDefinition columnDef : tableDef.getColumnDefinitions())
    {
      String sequenceName = SequenceDefinition.getSequenceNameFor(null, tableName, columnDef.isIdentity());
      if(null != sequenceName)
      {
        ResultSet rst = null;
        PreparedStatement stmt = null;
        try
        {
          // ALL_SEQUENCES lists every sequence the user can see, not only its own, and is matched
          // by the upper-cased name.
          String sql = "select CACHE_SIZE from ALL_SEQUENCES where SEQUENCE_NAME = ?";
          stmt = getConnection().prepareStatement(sql);
          stmt.setString(1, sequenceName.toUpperCase());
          rst = stmt.executeQuery();

          // When no sequence of that name exists, the column keeps whatever sequence it already
          // had.
          if(rst.next())
          {
            String sequenceCache = rst.getString(1);
            SequenceDefinition sequence = new SequenceDefinition(sequenceName, sequenceCache);
            columnDef.setSequence(sequence);
          }
        }
        finally
        {
          DbUtil.closeResultSet(rst);
          DbUtil.closeStatement(stmt);
        }
      }
    }
  }

  /**
   * Fills in all the attributes of TableDefinition (columns, constraints, indexes, and sequences),
   * using the cached definition unless it is missing or forceRefresh is set.
   * @param tableName The table to get a TableDefinition for.
   * @return The TableDefinition for your table.
   * @throws SQLException 
   */
  public TableDefinition getTableDefinitionByName(String tableName, boolean forceRefresh) throws SQLException
  {
    // Lower-casing the key makes lookups ignore case.
    tableName = tableName.toLowerCase();
    
    TableDefinition td = _tableDefsByName.get(tableName);
    if(td == null || forceRefresh)
    {
      td = new TableDefinition(tableName);
      List<ColumnDefinition> colDefsList = getColumnDefinitionsByTableName(tableName);
      td.setColumnDefinitions(colDefsList);

      // This (somewhat expensive) work only makes sense if there are some columns!
      if(colDefsList.size() != 0)
      {
        fillInConstraints(td);

        fillInIndexes(td);

        fillInSequences(td);
      }
      
      _tableDefsByName.put(tableName, td);
    }
    return td;
  }

  /**
   * {@inheritDoc}
   */
  public void createIndex(IndexDefinition desiredIndexDef) throws SQLException 
  {
    // For example, a unique, case-insensitive, reverse index idx on users(email) becomes "create
    // unique index idx on users(lower(email)) reverse".
    StringBuilder sql = new StringBuilder();
    sql.append("create ");
    if (desiredIndexDef.isUnique()) 
    {
      sql.append("unique ");
    }
    sql.append("index ");
    sql.append(desiredIndexDef.getIndexName()); sql.append(" on ");
    sql.append(desiredIndexDef.getTableName()); sql.append("(");
    
    Iterator<String> itr = desiredIndexDef.getColumnNames().iterator();
    while(itr.hasNext())
    {
      if (desiredIndexDef.isCaseInsensitive()) 
      {
        sql.append("lower("); sql.append(itr.next()); sql.append(")");
      }
      else 
      {
        sql.append(itr.next());
      }
      
      if(itr.hasNext())
        sql.append(",");
    }
    
    sql.append(")");
    if (desiredIndexDef.isReverse()) 
    {
      sql.append(" reverse");
    }
    executeSQL(sql.toString());
  }

  /**
   * {@inheritDoc}
   * 
   * @see blackboard.db.schema.DbSchema#createTable(blackboard.db.schema.TableDefinition)
   */
  public void createTable(TableDefinition desiredTableDef) throws SQLException
  {
    // Before the CREATE TABLE runs, each identity column that carries a sequence has that sequence
    // created, through a PL/SQL block that skips existing sequences. Each column then contributes
    // its mapped type, its default, its nullability and an optional IN check, separated by commas.
    List<ColumnDefinition> desiredColumns = desiredTableDef.getColumnDefinitions();
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ");
    sql.append(desiredTableDef.getTableName());
    sql.append(" ( ");
    for(int j=0;j<desiredColumns.size();j++)
    {
      ColumnDefinition colDef = desiredColumns.get(j);
      if(colDef.isIdentity())
      {
        if(colDef.getSequence() != null)
        {
          String sequenceSql = getCreateSequenceSql(colDef.getSequence());
          
          if (null != sequenceSql)
          {
            executeSQL(sequenceSql);
          }
        }
      }
      String dataType = colDef.getDataType();
      String defValue = colDef.getDefaultValue();
      // A rowversion column with no default gets 1, and getImplDataType maps the type to
      // number(38).
      if ("rowversion".equalsIgnoreCase(dataType) && defValue == null)
        defValue = "1";
      sql.append(colDef.getColumnName()); sql.append(" "); sql.append(getImplDataType(dataType)); sql.append(" ");
      if(defValue != null)
      {
        // The generic default NOW is turned into SYSDATE; other defaults are written as given.
        defValue = getImplDefaultValue(defValue);
        sql.append("DEFAULT "); sql.append(defValue); sql.append(" ");
      }
      if(colDef.isNullable())
        sql.append(" NULL ");
      else
        sql.append(" NOT NULL ");
      
      CheckValueConstraint cvConst = colDef.getCheckValueConstraint();
      if(cvConst != null)
      {
        // A CONSTRAINT name clause is written only for user-named checks, so Oracle names the rest
        // itself.
        if(!cvConst.isNameGenerated())
        {
          sql.append(" CONSTRAINT "); sql.append(cvConst.getConstraintName());
        }
        // For example, accepted values A and B on status give " CHECK (status IN ('A','B') ) ".
        sql.append(" CHECK ("); sql.append(cvConst.getColumnName()); sql.append(" IN (");
        Iterator<String> acceptedValuesItr = cvConst.getAcceptedValues().iterator();
        while(acceptedValuesItr.hasNext())
        {
          sql.append("'"); sql.append(acceptedValuesItr.next()); sql.append("'");
          if(acceptedValuesItr.hasNext())
            sql.append(",");
        }
        sql.append(") ) ");
      }
      
      
      // Placing this here so I can avoid the trailing comma in the final column.
      if(j < desiredColumns.size()-1)
      {
        sql.append(",");
      }
    }
    sql.append(" ) ");
     
    executeSQL(sql.toString());
  }

  /**
   * {@inheritDoc}
   */
  public void addColumn(ColumnDefinition desiredColumn) throws SQLException 
  {
    // Builds the same column clause as createTable, with the same rowversion default and type and
    // default mapping, but without a check constraint or sequence.
    String dataType = desiredColumn.getDataType(), defValue = desiredColumn.getDefaultValue();
    
    if ("rowversion".equalsIgnoreCase(dataType) && defValue == null)
      defValue = "1";
    
    StringBuilder sql = new StringBuilder();
    sql.append("ALTER TABLE "); sql.append(desiredColumn.getTableName()); sql.append(" ADD "); sql.append(desiredColumn.getColumnName()); sql.append(" ");
    sql.append(getImplDataType(dataType)); sql.append(" ");
    
    
    if(defValue != null)
    {
      defValue = getImplDefaultValue(defValue);
      sql.append("DEFAULT "); sql.append(defValue); sql.append(" ");
    }
    
    if(desiredColumn.isNullable())
      sql.append(" NULL ");
    else
      sql.append(" NOT NULL ");
    
    executeSQL(sql.toString());
  }

  /**
   * {@inheritDoc}
   */
  public void alterColumn(ColumnDefinition desiredColumn, ColumnDefinition currentColumn) throws SQLException 
  {
    // The rowversion attribute screws this up - so we have a special case.
    boolean defaultChanged = false;
    // When a desired default exists, it counts as changed if it differs from the current one; the
    // comparison is exact and case-sensitive.
    if(desiredColumn.getDefaultValue() != null)
    {
      defaultChanged = !desiredColumn.getDefaultValue().equals(currentColumn.getDefaultValue());
    }
    
    // If the default value on our desired column is null, and there's currently a default,
    // then the default changed, unless the column is a rowversion.
    else
    {
      // With no desired default, an existing default counts as a change, so it gets cleared,
      // except for rowversion columns, whose default of 1 is added automatically. For example,
      // current SYSDATE and desired none on a date column gives a change; on a rowversion column
      // it does not.
      defaultChanged = ((currentColumn.getDefaultValue() != null) && ("rowversion".equalsIgnoreCase(desiredColumn.getDataType()) != true));
    }
    
    // The data type is always repeated; only the default and nullability
    // are added when they differ.
    StringBuilder sql = new StringBuilder();
    sql.append("ALTER TABLE "); sql.append(desiredColumn.getTableName()); sql.append(" MODIFY "); sql.append(desiredColumn.getColumnName()); sql.append(" ");
    sql.append(getImplDataType(desiredColumn.getDataType())); sql.append(" ");
    
    if(defaultChanged)
    {
      // When the desired default is null, getImplDefaultValue returns null and the clause becomes
      // "DEFAULT null".
      String defValue = getImplDefaultValue(desiredColumn.getDefaultValue());
      
      // Instead of just altering the default when it changes, we alter it to NULL if the
      // desired column has no default.
      sql.append(" DEFAULT "); sql.append(" "); sql.append((defValue != null) ? defValue : "null"); sql.append(" ");
    }
    
    // Nullability is written only when it differs, because Oracle raises an error when a MODIFY
    // sets a column to the nullability it already has.
    if(desiredColumn.isNullable() != currentColumn.isNullable())
    {
      if(desiredColumn.isNullable())
        sql.append(" NULL ");
      else
        sql.append(" NOT NULL ");
    }
    
    executeSQL(sql.toString());
  }

  public void alterSequenceDefinition(SequenceDefinition sequence) throws SQLException
  {
    // A sequence without a cache value produces no SQL, so nothing is run.
    String sql = getAlterSequenceSql(sequence);

    if (null != sql)
    {
      executeSQL(sql);
    }
  }
  
  /**
   * Lower-cases the generic type and maps it to an Oracle type. For example, "VARCHAR(50)" gives
   * "varchar2(50)", "nvarchar(10)" gives "nvarchar2(10)", "numeric(10,2)" gives "number(10,2)" and
   * "int" gives "integer"; unknown types pass through in lower case.
   */
  public String getImplDataType(String genericDataType)
  {
    genericDataType = genericDataType.toLowerCase();
    
    if("int".equals(genericDataType))
    {
      return "integer";
    }
    
    else if("rowversion".equals(genericDataType))
    {
      return "number(38)";
    }
    
    else if("text".equals(genericDataType))
    {
      return "clob";
    }
    
    else if("ntext".equals(genericDataType))
    {
      return "nclob";
    }
    
    else if("image".equals(genericDataType))
    {
      return "blob";
    }
    
    else if("datetime".equals(genericDataType))
    {
      return "date";
    }
    
    else if("real".equals(genericDataType))
    {
      return "number";
    }
    
    else if("bigint".equals(genericDataType))
    {
      return "number";
    }
    
    else if(genericDataType.startsWith("varchar") || genericDataType.startsWith("nvarchar"))
    {
      return genericDataType.replaceFirst("varchar", "varchar2");
    }
    
    else if(genericDataType.startsWith("numeric"))
    {
      return genericDataType.replaceFirst("numeric", "number");
    }
    
    else
    {
       return genericDataType;
    }
  }
  
  /**
   * 
   * {@inheritDoc}
   */
  public String getImplDefaultValue(String genericDefaultValue)
  {
    // This reverses the SYSDATE-to-NOW mapping made when columns are read; every other value,
    // including null, is returned unchanged.
    if("NOW".equalsIgnoreCase(genericDefaultValue))
      return "SYSDATE";
    else
      return genericDefaultValue;
  }
  
  /**
   * 
   * {@inheritDoc}
   */
  public String getSchemaName() { return _dbName; }
  
  /**
   * Null when the schema was built from a DataSource.
   */
  public String getHostName() {return this._dbHostName;}

  public String getInstanceName() {return this._dbSID;}
  
  /**
   * Builds a PL/SQL call in named-parameter notation, with input names first and output names
   * after them, so placeholders must be bound in that order. For example, procedure p with input a
   * and output b gives "BEGIN p ( a => ?, b => ? ); END; ".
   */
  protected String generateStoredProcedureSQL(String procName, List<String> inParamNames, List<String> outParamNames)
  {
    List<String> params = new ArrayList<String>();
    params.addAll(inParamNames); params.addAll(outParamNames);
    
    StringBuilder sql = new StringBuilder("BEGIN ");
    sql.append(procName);
    sql.append(" ( ");
    for(int i=0;i<params.size();i++)
    {
      String parameterName = params.get(i);
      sql.append(parameterName);
      sql.append(" => ?");
      if(i < (params.size() - 1))
        sql.append(", ");
    }
    sql.append(" ); END; ");
    
    return sql.toString();
  }
  
  /**
   * 
   * {@inheritDoc}
   */
  public void dropIndex(IndexDefinition currentIndexDef) throws SQLException
  {
    // Only the index name is needed; Oracle index names are unique within a schema.
    String sql = "drop index " + currentIndexDef.getIndexName();
    executeSQL(sql);
  }

  /**
   * Rebuilding with "reverse" or "noreverse" switches an existing index to or from reverse-key
   * storage without dropping it.
   */
  public void rebuildIndex(String indexName, boolean reverse) throws SQLException
  {
    StringBuilder rebuild = new StringBuilder();
    rebuild.append("alter index ");
    rebuild.append(indexName);
    rebuild.append(" rebuild");
    if(reverse)
      rebuild.append(" reverse");
    else
      rebuild.append(" noreverse");

    executeSQL(rebuild.toString());
  }
  
  public void dropRestrictingIndexesAndConstraintsOnColumn(TableDefinition currentTableDef, ColumnDefinition currentColumn) throws SQLException
  {
    // Intentionally does nothing for Oracle.
  }
  
  

  /**
   * 
   * {@inheritDoc}
   */
  public void clearTableDefinitionByName(String tableName)
  {
    // The cache keys are lower-cased, so only a lower-case name removes an entry.
    _tableDefsByName.remove(tableName);
  }

}
