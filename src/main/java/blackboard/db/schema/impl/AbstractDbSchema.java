package blackboard.db.schema.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.db.schema.CheckValueConstraint;
import blackboard.db.schema.Constraint;
import blackboard.db.schema.DbSchema;
import blackboard.db.schema.ForeignKeyConstraint;
import blackboard.db.schema.IndexDefinition;
import blackboard.db.schema.PrimaryKeyConstraint;
import blackboard.db.schema.TableDefinition;
import blackboard.db.schema.UniqueConstraint;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.ContextManager;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

/**
 * Base schema support shared by the database-specific schemas; holds one cached connection and
 * builds DDL text for constraints and indexes.
 */
public abstract class AbstractDbSchema implements DbSchema
{
  private static final String SCHEMA_LOG = "schema";
  private static final String DATABASE_ADMIN = "_admin";
  private static final String DATABASE_INSTANCE = "";
  private static final String DATABASE_REPORT = "_report";
  private static final String DATABASE_STATS = "_stats";

  private final DatabaseType _databaseType;
  private final DataSource _dataSource;
  private final String _dbKey;
  // Connection cached by getConnection() and reused until a new one is forced.
  private Connection _connection;
  private final Log _log;
  private ConnectionManager _connectionManager;

  public abstract boolean databaseExists(String schemaName) throws SQLException;

  protected abstract void fillInIndexes(TableDefinition tableDef) throws SQLException;

  protected abstract void fillInConstraints(TableDefinition tableDef) throws SQLException;

  protected abstract String generateStoredProcedureSQL(String procedureName,
      List<String> inParamNames, List<String> outParamNames);

  public AbstractDbSchema(DatabaseType databaseType, DataSource ds, String dbKey)
  {
    _databaseType = databaseType;
    _dataSource = ds;
    _connection = null;
    _dbKey = dbKey;

    LogService logService = LogServiceFactory.getInstance();
    Log log = logService.getConfiguredLog(SCHEMA_LOG);
    // Falls back to the log service itself when no "schema" log is configured, so _log is never
    // null.
    _log = (null == log) ? logService : log;
  }

  @Override
  public DatabaseType getDatabaseType()
  {
    return _databaseType;
  }

  public String getDbKey()
  {
    return _dbKey;
  }

  @Override
  public boolean isOracle()
  {
    return getDatabaseType() == DatabaseType.Oracle;
  }

  @Override
  public boolean isSqlServer()
  {
    return getDatabaseType() == DatabaseType.SqlServer;
  }

  public String getReportSchemaName()
  {
    return getDbNameForInstance(getSchemaName(), DATABASE_REPORT);
  }

  @Override
  public String getStatsSchemaName()
  {
    return getStatsNameForInstance(getSchemaName());
  }

  public static String getStatsNameForInstance(String identifier)
  {
    return getDbNameForInstance(identifier, DATABASE_STATS);
  }

  private static String getDbNameForInstance(String identifier, String suffix)
  {
    // Appending is skipped when the suffix is already present, so "bb_report" stays "bb_report"
    // rather than becoming "bb_report_report".
    if(identifier.endsWith(suffix))
    {
      return identifier;
    }
    else
    {
      return identifier.concat(suffix);
    }
  }

  /**
   * Calculates the correct admin instance name for the given internal DB identifier
   * 
   * @param identifier
   * @return the admin instance name
   */
  public static String getAdminInstanceName(String identifier)
  {
    return getDatabaseNameInternal(identifier,
                                   DATABASE_ADMIN,
                                   "bbadmin");
  }

  /**
   * The default instance is the identifier
   * 
   * @param identifier
   * @return the default instance name
   */
  public static String getDefaultInstanceName(String identifier)
  {
    return getDatabaseNameInternal(identifier,
                                   DATABASE_INSTANCE,
                                   "bb_bb60");
  }

  /**
   * Calculates the correct report instance name for the given internal DB identifier
   * 
   * @param identifier
   * @return the report instance name
   */
  public static String getReportInstanceName(String identifier)
  {
    return getDatabaseNameInternal(identifier,
                                   DATABASE_REPORT,
                                   "bb_bb60_report");
  }

  /**
   * Calculates the correct database stats instance name for the given internal DB identifier
   * 
   * @param identifier
   * @return the stats instance name
   */
  public static String getDatabaseStatsName(String identifier)
  {
    return getDatabaseNameInternal(identifier,
                                   DATABASE_STATS,
                                   "bb_bb60_stats");
  }

  private static String getDatabaseNameInternal(String identifier,
                                                String suffix,
                                                String defaultName)
  {
    // An empty identifier, or the unreplaced build placeholder, yields the fixed default name;
    // otherwise the suffix is always appended, even if already present.
    if(StringUtil.isEmpty(identifier) || identifier.equals("@bbconfig.database.identifier@"))
    {
      return defaultName;
    }
    return identifier.concat(suffix);
  }

  /**
   * Returns the cached connection, obtaining one if none is cached, and keeps it for reuse.
   */
  @Override
  public synchronized Connection getConnection() throws SQLException
  {
    // Only this overload stores its result, so a connection obtained with forceNew=true is never
    // cached and must be closed by the caller.
    _connection = getConnection(false);
    return _connection;
  }

  /**
   * Returns the cached connection unless forceNew is set or none is cached; otherwise obtains a
   * connection from the connection manager, or from the datasource with autocommit enabled.
   */
  @Override
  public synchronized Connection getConnection(boolean forceNew) throws SQLException
  {
    if(forceNew || _connection == null)
    {
      try
      {
        // The connection manager is used only once the context service is up; before that,
        // connections come straight from the datasource.
        if(BbServiceManager.isServiceInitialized(ContextManager.class.getName()))
        {
          // The manager is looked up once and kept; if the database lookup returns null, lookup is
          // retried on the next call.
          if(_connectionManager == null)
          {
            BbDatabase db = BbDatabase.getInstance(_dbKey);
            if(db != null)
            {
              _connectionManager = db.getConnectionManager();
            }
          }
          if(_connectionManager != null)
          {
            return _connectionManager.getConnection();
          }
        }
      }
      catch (ConnectionNotAvailableException e)
      {
        // fall back to the datasource below
      }
      // Reached when the manager is unavailable or throws ConnectionNotAvailableException.
      Connection con = _dataSource.getConnection();
      con.setAutoCommit(true);
      return con;
    }
    else
    {
      return _connection;
    }
  }

  @Override
  public synchronized void closeConnection(Connection con)
  {
    if(null == con)
    {
      return;
    }
    else if(null != _connectionManager)
    {
      _connectionManager.releaseConnection(con);
    }
    else
    {
      try
      {
        con.close();
      }
      catch (SQLException ex)
      {
        // Close failures are rethrown unchecked, since this method declares no SQLException.
        throw new RuntimeException(ex);
      }
    }
  }

  @Override
  public void close() throws SQLException
  {
    // The cached field is cleared, so a later getConnection() obtains a new connection.
    closeConnection(_connection);
    _connection = null;
  }

  @Override
  public TableDefinition getTableDefinitionByName(String tableName) throws SQLException
  {
    return getTableDefinitionByName(tableName, false);
  }

  /**
   * Check whether SQL should be emitted to the log service.
   */
  private boolean isLogged()
  {
    return _log.getVerbosityLevel().implies(LogService.Verbosity.INFORMATION);
  }

  /**
   * Emits the given SQL as Information to the <code>schema</code> logger.
   * 
   * @param sql
   */
  private void logSql(String sql)
  {
    if(isLogged())
    {
      _log.logInfo(sql);
    }
  }

  /**
   * Executes the given SQL statement, logging it.
   */
  @Override
  public boolean executeSQL(String sql) throws SQLException
  {
    return executeSQL(sql, false);
  }

  /**
   * Executes the given SQL statement, optionally without logging it.
   * 
   * @param sql
   * @param noLog flag which when false allows logging.
   * @return true if the statement produced a non-empty result set
   * @throws SQLException
   */
  public boolean executeSQL(String sql, boolean noLog) throws SQLException
  {
    if(!noLog)
    {
      logSql(sql);
    }

    Statement stmt = null;
    ResultSet rst = null;
    try
    {
      stmt = getConnection().createStatement();
      // Escape processing is off so that braces and similar text in DDL reach the database
      // unchanged.
      stmt.setEscapeProcessing(false);
      stmt.execute(sql);
      rst = stmt.getResultSet();
      // Returns false for updates and DDL as well as for empty result sets.
      return ((null != rst) && rst.next());
    }
    catch(SQLException e)
    {
      _log.logError(sql, e);
      // The message carries the statement text, and the driver's exception is chained as the next
      // exception.
      SQLException sqle = new SQLException("Failed while executing: " + sql + "\n" +
                                           e.getMessage());
      sqle.setNextException(e);
      throw sqle;
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }
  }

  /**
   * Adds the given primary key constraint to its table.
   * 
   * @param pkConst
   */
  protected void addPrimaryKeyConstraint(PrimaryKeyConstraint pkConst) throws SQLException
  {

    // Constraints not available on this database type are skipped silently.
    if(!pkConst.isAvailable(getDatabaseType()))
    {
      return;
    }

    StringBuilder sql = new StringBuilder();

    sql.append("alter table ");
    sql.append(pkConst.getTableName());
    sql.append(" add ");

    if(!pkConst.isNameGenerated())
    {
      sql.append(" constraint ");
      sql.append(pkConst.getConstraintName());
    }

    sql.append(" primary key (");

    Iterator<String> itr = pkConst.getColumnNames().iterator();
    while(itr.hasNext())
    {
      sql.append(itr.next());
      if(itr.hasNext())
      {
        sql.append(",");
      }
    }

    sql.append(")");

    executeSQL(sql.toString());

    // A reverse index is rebuilt only when the constraint has an explicit name, because the index
    // is addressed by that name.
    if(!pkConst.isNameGenerated() && pkConst.getUseReverseIndex())
    {
      rebuildIndex(pkConst.getConstraintName(), pkConst.getUseReverseIndex());
    }
  }

  /**
   * Adds the given foreign key constraint to its table.
   * 
   * @param fkConst
   */
  protected void addForeignKeyConstraint(ForeignKeyConstraint fkConst) throws SQLException
  {
    StringBuilder sql = new StringBuilder();

    sql.append("alter table ");
    sql.append(fkConst.getTableName());
    sql.append(" add ");

    if(!fkConst.isNameGenerated())
    {
      sql.append(" constraint ");
      sql.append(fkConst.getConstraintName());
    }
    sql.append(" foreign key (");

    Iterator<String> itr = fkConst.getColumnNames().iterator();
    while(itr.hasNext())
    {
      sql.append(itr.next());
      if(itr.hasNext())
      {
        sql.append(",");
      }
    }
    sql.append(" )");
    sql.append(" references ");

    sql.append(fkConst.getReferencedTableName());

    // With no referenced columns listed, the database resolves the referenced table's primary key.
    if(!fkConst.getFKColumnNames().isEmpty())
    {
      sql.append(" (");
      itr = fkConst.getFKColumnNames().iterator();
      while(itr.hasNext())
      {
        sql.append(itr.next());
        if(itr.hasNext())
        {
          sql.append(",");
        }
      }
      sql.append(")");
    }

    boolean addNoCheckConstraint = false;
    switch (fkConst.getOnDelete())
    {
      case CASCADE:
        sql.append(" on delete cascade");
        break;
      case SETNULL:
        // The existing trigger is dropped first so re-adding the constraint does not fail on a
        // duplicate trigger name.
        if(isSqlServer())
        {
          String trigName = fkConst.getConstraintName() + "_trg";
          ((MSSqlSchema) this).dropEntity(trigName, "TRIGGER");
          // On SQL Server, emulate "on delete set null" with a delete trigger
          // that nullifies the referencing columns.
          final String query = createSetNullTrigger(fkConst, trigName);
          executeSQL(query);
          // The constraint is disabled afterwards so that it does not block deletes whose nulling
          // is done by the trigger.
          addNoCheckConstraint = true;
        }
        else
        {
          sql.append(" on delete set null");
        }
        break;
      default:
        break;
    }

    executeSQL(sql.toString());

    // Needs the constraint's explicit name; a generated name would leave nothing to address here.
    if(addNoCheckConstraint)
    {
      sql = new StringBuilder();

      sql.append("alter table ");
      sql.append(fkConst.getTableName());
      sql.append(" nocheck ");
      sql.append(" constraint ");
      sql.append(fkConst.getConstraintName());

      executeSQL(sql.toString());
    }
  }

  /*
   * Handles the case where we couldn't create a on delete set null clause for Ms Sql Server.
   */
  private String createSetNullTrigger(ForeignKeyConstraint fk, String trigName) throws SQLException
  {
    List<String> cols = fk.getColumnNames();
    TableDefinition refTable = getTableDefinitionByName(fk.getReferencedTableName());
    PrimaryKeyConstraint pkConstraint = refTable.getPrimaryKeyConstraint();
    // Foreign key columns are paired with primary key columns by position, so both lists must have
    // the same order and the key list at least as many entries.
    List<String> pkCols = pkConstraint.getColumnNames();

    StringBuilder setNull = new StringBuilder();
    String table = fk.getTableName();

    // First, create the trigger.
    setNull.append("create trigger " + trigName + " on [dbo].["
                   + fk.getReferencedTableName() + "] ");
    setNull.append("for delete ");
    setNull.append("as ");

    // Now set the SET NULL clause for each column in the foreign key.
    setNull.append("update " + table + " set ");
    for(int i = 0; i < cols.size(); i++)
    {
      String col = cols.get(i);
      // Example: columns a,b on table t give "t.a = null, t.b = null".
      setNull.append(table + "." + col + " = null");
      if(i < (cols.size() - 1))
      {
        setNull.append(", ");
      }
    }

    // Now match the driving tables primary key to reference the foreign key
    setNull.append(" from " + table + ", deleted where ");
    for(int i = 0; i < cols.size(); i++)
    {
      String col = cols.get(i);
      String pkCol = pkCols.get(i);
      // Rows are matched on the deleted pseudo-table, so only rows pointing at the removed parents
      // are nulled.
      setNull.append(table + "." + col + " = deleted." + pkCol);
      if(i < (cols.size() - 1))
      {
        setNull.append(" and ");
      }
    }

    return setNull.toString();
  }

  /**
   * Adds the given unique constraint to its table.
   * 
   * @param uqConst
   */
  protected void addUniqueConstraint(UniqueConstraint uqConst) throws SQLException
  {
    StringBuilder sql = new StringBuilder();

    sql.append("alter table ");
    sql.append(uqConst.getTableName());
    sql.append(" add ");

    if(!uqConst.isNameGenerated())
    {
      sql.append(" constraint ");
      sql.append(uqConst.getConstraintName());
    }

    sql.append(" unique (");

    Iterator<String> itr = uqConst.getColumnNames().iterator();
    while(itr.hasNext())
    {
      sql.append(itr.next());
      if(itr.hasNext())
      {
        sql.append(",");
      }
    }

    sql.append(")");

    executeSQL(sql.toString());
  }

  /**
   * Creates the desired index.
   * 
   * @param desiredIndexDef
   */
  @Override
  public void createIndex(IndexDefinition desiredIndexDef) throws SQLException
  {
    StringBuilder sql = new StringBuilder();

    sql.append("create ");
    if(desiredIndexDef.isUnique())
    {
      sql.append("unique ");
    }
    sql.append("index ");
    sql.append(desiredIndexDef.getIndexName());
    sql.append(" on ");
    sql.append(desiredIndexDef.getTableName());
    sql.append("(");

    Iterator<String> itr = desiredIndexDef.getColumnNames().iterator();
    while(itr.hasNext())
    {
      sql.append(itr.next());
      if(itr.hasNext())
      {
        sql.append(",");
      }
    }

    sql.append(")");

    executeSQL(sql.toString());
  }

  /**
   * Helper method for performing INSERTS and UPDATES with parameterized statements. If the
   * parameter value is "", a SQL null value is set.
   * 
   * @param sql, an UPDATE or INSERT statement with question marks as the to-be-substituted
   *          parameters
   * @param params, a List of parameters. The index of the parameter corresponds to the order it is
   *          in within the list, thus the parameter at index 0 is the first parameter added to the
   *          prepared statement, the second parameter at index 1 is the second parameter added to
   *          the prepared statement. All parameters are treated as strings.
   * @throws SQLException
   */
  @Override
  public void executeUpdate(String sql, List<String> params) throws SQLException
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = getConnection().prepareStatement(sql);
      // JDBC parameter indexes start at 1
      for(int i = 1; i <= params.size(); i++)
      {
        String paramValue = params.get(i - 1);
        // A null element throws NullPointerException here; an empty string is written as VARCHAR
        // null.
        if(paramValue.equals(""))
        {
          stmt.setNull(i, Types.VARCHAR);
        }
        else
        {
          stmt.setString(i, paramValue);
        }
      }
      stmt.executeUpdate();
    }
    catch(SQLException e)
    {
      // The statement text is printed to standard output before the original exception is rethrown
      // unchanged.
      System.out.println(sql);
      throw e;
    }
    finally
    {
      DbUtil.closeStatement(stmt);
    }
  }

  /**
   * Helper method for performing single query statements by using paramaterized queries. If the
   * parameter value is "", a SQL null value is inserted, otherwise all parmaters are treated as
   * strings.
   * 
   * @param sql, such as "SELECT pk1 FROM TABLENAME WHERE field1=?"
   * @param params, a List of parameters. The index of the parameter corresponds to the order it is
   *          in within the list, thus the parameter at index 0 is the first parameter in the query,
   *          the parameter at index 1 is the second parameter in the query, etc. All replacements
   *          are considered to be of type String.
   * @return String
   * @throws SQLException
   */
  @Override
  public String executeSingleValueQuery(String sql, List<String> params) throws SQLException
  {
    String val = null;
    PreparedStatement stmt = null;
    ResultSet rst = null;

    try
    {
      stmt = getConnection().prepareStatement(sql);
      // JDBC parameter indexes start at 1
      for(int i = 1; i <= params.size(); i++)
      {
        String paramValue = params.get(i - 1);
        if(paramValue.equals(""))
        {
          // Unlike executeUpdate, the null is typed as Types.NULL; a null element throws
          // NullPointerException.
          stmt.setNull(i, Types.NULL);
        }
        else
        {
          stmt.setString(i, paramValue);
        }
      }

      rst = stmt.executeQuery();

      // Only the first column of the first row is read; with no rows, null is returned.
      if(rst.next())
      {
        val = rst.getString(1);
      }
    }
    finally
    {
      DbUtil.closeResultSet(rst);
      DbUtil.closeStatement(stmt);
    }

    return val;
  }

  @Override
  public List<String> executeStoredProcedure(String procedureName, List<String> inParamNames,
      List<String> inParamValues, List<String> outParamNames) throws SQLException
  {
    return executeStoredProcedure(getConnection(),
                                  procedureName,
                                  inParamNames,
                                  inParamValues,
                                  outParamNames);
  }

  /**
   * Calls stored procedure, supplying parameters and retrieving values
   * 
   * @param procedureName
   * @param inParamNames
   * @param inParamValues
   * @param outParamNames
   * @return List<String>
   * @throws SQLException
   */
  @Override
  public List<String> executeStoredProcedure(Connection con, String procedureName,
      List<String> inParamNames, List<String> inParamValues, List<String> outParamNames)
      throws SQLException
  {
    // Sanity check the size of the inputs
    if(inParamNames.size() != inParamValues.size())
    {
      // Only input lists are compared; output names are used only for their count.
      throw new RuntimeException("The number of input parameter names must match number of input parameter values.");
    }

    List<String> outValues = new ArrayList<String>();

    CallableStatement stmt = null;
    String sql = generateStoredProcedureSQL(procedureName, inParamNames, outParamNames);

    try
    {
      stmt = con.prepareCall(sql);

      // In the loop below, stmt.setString starts at 1
      for(int i = 1; i <= inParamNames.size(); i++)
      {
        String paramValue = inParamValues.get(i - 1);
        if((paramValue == null) || paramValue.equals(""))
        {
          // Both null and empty input values are bound as VARCHAR nulls.
          stmt.setNull(i, Types.VARCHAR);
        }
        else
        {
          stmt.setString(i, paramValue);
        }
      }

      // Output parameters are indexed after the input parameters:
      // inParams.length + 1 ... inParams.length + outParams.length
      for(int i = 1; i <= outParamNames.size(); i++)
      {
        // Example: with 2 inputs and 3 outputs, outputs sit at indexes 3, 4 and 5.
        stmt.registerOutParameter(inParamNames.size() + i, Types.VARCHAR);
      }

      stmt.execute();

      for(int i = 1; i <= outParamNames.size(); i++)
      {
        outValues.add(stmt.getString(inParamNames.size() + i));
      }
    }
    finally
    {
      if(stmt != null)
      {
        stmt.close();
      }
    }

    return outValues;
  }

  @Override
  public void dropConstraint(Constraint constraint) throws SQLException
  {
    if(constraint instanceof ForeignKeyConstraint)
    {
      ForeignKeyConstraint fkConst = (ForeignKeyConstraint) constraint;
      // The SQL Server set-null trigger is removed with its constraint so it does not keep nulling
      // rows.
      if(isSqlServer() && (fkConst.getOnDelete() == ForeignKeyConstraint.OnDelete.SETNULL))
      {
        String trigName = fkConst.getConstraintName() + "_trg";
        ((MSSqlSchema) this).dropEntity(trigName, "TRIGGER");
      }
    }
    dropConstraint(constraint.getTableName(), constraint.getConstraintName());
  }

  /**
   * Drops the constraint specified by this object.
   * 
   * @param tablename The tablename which the constraint resides against.
   * @param constraintName The constraintName of the constraint to drop
   */
  protected void dropConstraint(String tablename, String constraintName) throws SQLException
  {
    StringBuilder sql = new StringBuilder();

    sql.append("alter table ");
    sql.append(tablename);
    sql.append(" drop constraint ");
    sql.append(constraintName);

    executeSQL(sql.toString());
  }

  /**
   * Adds a check constraint limiting the column to the accepted values.
   * 
   * @param checkValueConstraint
   * @throws SQLException
   */
  protected void addCheckValueConstraint(CheckValueConstraint checkValueConstraint)
      throws SQLException
  {

    StringBuilder sql = new StringBuilder();

    sql.append("alter table ");
    sql.append(checkValueConstraint.getTableName());
    if(isSqlServer())
    {
      // On SQL Server, existing rows are not checked against the new constraint.
      sql.append(" with nocheck ");
    }
    sql.append(" add ");

    if(!checkValueConstraint.isNameGenerated())
    {
      sql.append("constraint ");
      sql.append(checkValueConstraint.getConstraintName());
    }

    sql.append(" check (");
    sql.append(checkValueConstraint.getColumnName());
    sql.append(" in (");

    Iterator<String> itr = checkValueConstraint.getAcceptedValues().iterator();

    while(itr.hasNext())
    {
      sql.append("'");
      // Single quotes are doubled, so "it's" becomes 'it''s' inside the literal.
      sql.append(itr.next().replace("'", "''"));
      sql.append("'");
      if(itr.hasNext())
      {
        sql.append(",");
      }
    }

    sql.append(" ) )");

    if(isOracle())
    {
      // On Oracle, novalidate likewise leaves existing rows unchecked.
      sql.append(" novalidate ");
    }

    executeSQL(sql.toString());
  }

  /**
   * Adds constraint to table, does not first drop constraint.
   * 
   * @param constraint
   * @throws SQLException
   */
  @Override
  public void addConstraint(Constraint constraint) throws SQLException
  {
    addConstraint(constraint, false);
  }

  /**
   * Adds constraint to table.
   * 
   * @param constraint
   * @param removeFirst
   * @throws SQLException
   */
  @Override
  public void addConstraint(Constraint constraint, boolean removeFirst) throws SQLException
  {
    if(removeFirst)
    {
      // Dropping fails if the constraint is absent, since dropConstraint does not check for
      // existence.
      dropConstraint(constraint);
    }

    if(constraint instanceof ForeignKeyConstraint)
    {
      addForeignKeyConstraint((ForeignKeyConstraint) constraint);
    }
    else if(constraint instanceof PrimaryKeyConstraint)
    {
      addPrimaryKeyConstraint((PrimaryKeyConstraint) constraint);
    }
    else if(constraint instanceof UniqueConstraint)
    {
      addUniqueConstraint((UniqueConstraint) constraint);
    }
    else if(constraint instanceof CheckValueConstraint)
    {
      addCheckValueConstraint((CheckValueConstraint) constraint);
    }
    else
    {
      // Any other constraint type is rejected rather than ignored.
      throw new IllegalArgumentException("Constraint " + constraint +
          " is not a supported constraint type.");
    }
  }
}
