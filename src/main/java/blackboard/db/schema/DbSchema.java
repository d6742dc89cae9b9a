package blackboard.db.schema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Public interface for all database schemas.
 *
 */
public interface DbSchema extends ExtendableSchema
{
  /** Enum of available database types supported */
  public enum DatabaseType
  {
    Oracle,
    SqlServer;

    /**
     * Parses a comma-separated list such as "Oracle, SqlServer"; names are trimmed but must match
     * case exactly, or valueOf throws IllegalArgumentException.
     */
    public static final DatabaseType[] fromString(String typeList)
    {
      String[] strTypes = typeList.split(",");
      DatabaseType[] types = new DatabaseType[strTypes.length];
      for (int i = 0; i < strTypes.length; i++)
      {
        types[i] = DatabaseType.valueOf(strTypes[i].trim());
      }

      return types;
    }

  }

  /** Function type (sp) database */
  public static final String FUNCTION = "FUNCTION";
  /** Package type (oracle) database */
  public static final String PACKAGE = "PACKAGE";
  /** Package Body type (oracle) database */
  public static final String PACKAGE_BODY= "PACKAGE BODY";
  /** Procedure type (sp) database */
  public static final String PROCEDURE = "PROCEDURE";
  /** Sequence type (oracle) database */
  public static final String SEQUENCE = "SEQUENCE";
  /** Table type (both) database */
  public static final String TABLE = "TABLE";
  /** Trigger type (both) database */
  public static final String TRIGGER = "TRIGGER";
  /** View type (both) database */
  public static final String VIEW = "VIEW";

  /**
   * Returns boolean if the database is an oracle type.
   * @return
   */
  public boolean isOracle();

  /**
   * Returns boolean if the database is a sql server type.
   * @return
   */
  public boolean isSqlServer();
  
  /**
   * Returns the databaseType of the schema.
   * @return
   */
  public DatabaseType getDatabaseType();
  
  /**
   * Returns service name (database name in this case) the scehma is hitting.
   * @return
   */
  public String getSchemaName();

  /**
   * Returns schema name to collect stats on.
   * @return
   */
  public String getStatsSchemaName();
  
  /**
   * Returns the host name with host port and database instance appended
   * @return
   */
  public String getHostName();

  /**
   * Returns the instance name of the schema.
   * @return
   */
  public String getInstanceName();

  /**
   * Returns the tableDefinition object by tableName.
   * Table name is case insensitive.
   * Returns null when the table does not exist in the database.
   *
   * @param tableName
   * @return
   */
  public TableDefinition getTableDefinitionByName(String tableName) throws SQLException;

  /**
   * Returns the tableDefinition object by tableName.
   * Table name is case insensitive.
   * Returns null when the table does not exist in the database.
   *
   * @param tableName
   * @param acceptDisableConstraint
   * @return
   */
  public TableDefinition getTableDefinitionByName(String tableName, boolean acceptDisableConstraint) throws SQLException;

  /**
   * Returns the implementation data type for the given schema data type.
   * 
   * @param dataType
   * @return
   */
  public String getImplDataType(String dataType);

  /**
   * Returns the default value in english to the implementation style for the given schema.
   * 
   * @param defaultValue
   * @return
   */
  public String getImplDefaultValue(String defaultValue);

  /**
   * Returns the creation script for the object in the database.
   * Note that this is not guaranteed to return any ddl that attempts to bring the database into line with
   * the definition objects.
   *
   * @param objectName
   * @param objectType
   * @return
   * @deprecated
   */
  @Deprecated
  public String getCreationScriptByName(String objectName, String objectType) throws SQLException;

  /**
   * Changes an existing sequence to match the given definition.
   */
  public void alterSequenceDefinition(SequenceDefinition newSequence) throws SQLException;

  /**
   * Alters a column definition. Do not use directly.
   *
   * @param oldColumn
   * @param newColumn
   */
  public void alterColumn(ColumnDefinition oldColumn, ColumnDefinition newColumn) throws SQLException;

  /**
   * Creates a table. Do not use directly.
   *
   * @param table
   */
  public void createTable(TableDefinition table) throws SQLException;

  /**
   * Drops an index from the database. Do not use directly.
   *
   * @param index
   */
  public void dropIndex(IndexDefinition index) throws SQLException;

  /**
   * Rebuilds an index
   *
   * @param indexName
   * @param tmp
   */
  public void rebuildIndex(String indexName, boolean tmp) throws SQLException;

  /**
   * Drops a constraint from the database. Do not use directly.
   *
   * @param constraint
   */
  public void dropConstraint(Constraint constraint) throws SQLException;

  /**
   * Drops any constraints or indexes on this column, since otherwise it likely cannot be altered much.
   * 
   * @param tableDef The TableDefinition the column belongs to.
   * @param oldColumnDef The database version of the column to drop constraints from.
   * @throws SQLException
   */
  public void dropRestrictingIndexesAndConstraintsOnColumn(TableDefinition tableDef, ColumnDefinition oldColumnDef) throws SQLException;

  /**
   * Removes the table definition from the cache
   *
   * @param tableName
   */
  public void clearTableDefinitionByName(String tableName);
    
  /**
   * Connections obtained here should be returned through closeConnection.
   */
  public Connection getConnection() throws SQLException;
  
  /**
   * Same as getConnection but with the given auto-commit mode.
   */
  public Connection getConnection(boolean autoCommit) throws SQLException;
  
  public void closeConnection(Connection conn);

  /**
   * Runs one SQL statement; the result follows JDBC Statement.execute.
   */
  public boolean executeSQL(String sql) throws SQLException;

  /**
   * Executes a stored procedure & returns the output parameters for resolution.
   * 
   * @param procedureName
   * @param inputParams
   * @param outputParams
   * @param ioParams
   * @return
   * @throws SQLException
   */
  public List<String> executeStoredProcedure(String procedureName, List<String> inputParams, List<String> outputParams, List<String> ioParams) throws SQLException;

  /**
   * Executes a stored procedure in the transaction context of the given Connection & 
   * returns the output parameters for resolution.
   * 
   * @param conn
   * @param procedureName
   * @param inputParams
   * @param outputParams
   * @param ioParams
   * @return
   * @throws SQLException
   */
  public List<String> executeStoredProcedure(Connection conn, String procedureName, List<String> inputParams, List<String> outputParams, List<String> ioParams) throws SQLException;

  /**
   * Runs a query with positional string parameters and returns a single value as a string.
   */
  public String executeSingleValueQuery(String sql, List<String> inputParams) throws SQLException;

  /**
   * Runs an update with positional string parameters.
   */
  public void executeUpdate(String sql, List<String> inputParams) throws SQLException;

  /**
   * Get a list of database objects if the type is
   * SEQUENCE, TABLE, TRIGGER, VIEW, PROCEDURE, FUNCTION, PACKAGE or PACKAGE BODY
   *
   * @param type - database object type
   * @return List of DB objects of the given type
   * @throws SQLException
   */
  public List<String> getEntityNamesByType(String type) throws SQLException;
}
