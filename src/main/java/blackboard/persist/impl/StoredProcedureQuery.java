package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The base implementation for stored procedure queries.
 * The subclass of this object must fullfill the following:
 * <ul>
 * <li>Map the parameters into the callablestatement.</li>
 * <li>Process the results of the query.</li>
 * </ul>
 * <p>
 * There are two ways to get data back from the stored procedure.
 * Via a result set, or via out parameters.  Which one is used is decided by
 * <el>getUseResultSet</el>: unless <el>_bUseResultSet</el> has been set, a result set
 * is used on SQL Server and out parameters are used otherwise.
 * </p>
 * When out parameters are used they are appended after the input parameters.
 */
public abstract class StoredProcedureQuery extends Query
  {

  //
  // Protected classes
  //
  /**
   * Internal class used to track what parameters have been assigned to the query.
   */
  protected static class Parameter
  {
    //
    // Public data
    //

    public String _strName = null;

    //
    // Protected data
    //

    protected boolean _bIsOutput = false;

    //
    // Protected methods
    //

    protected Parameter(String strName, boolean bIsOutput)
      {
      _strName = strName;
      _bIsOutput = bIsOutput;
      }

    public String toString()
      {
      return "(" + _strName + "; isOutput=" + _bIsOutput + ")";
      }
  }

  //
  // Protected data
  //

  protected String _strProcedureName = null;
  /**
   * Holds the input parameters in call order, followed by the output parameters once init has
   * appended them; the position in this list is the JDBC ordinal.
   */
  private final List<Parameter> _parameterList = new ArrayList<Parameter>();
  /**
   * Output parameters are kept apart until init, because whether they belong in the call depends
   * on the database type.
   */
  protected List<Parameter> _outParameterList = new ArrayList<Parameter>();
  /**
   * Maps a parameter name to its 1-based JDBC ordinal. A repeated name keeps only its last
   * ordinal, while the list still holds both entries.
   */
  protected Map<String, Integer> _parameterMap = new HashMap<String, Integer>();
  /**
   * Null means "not decided yet"; getUseResultSet fills it from the database type on first use.
   */
  protected Boolean _bUseResultSet = null;
  /**
   * Guards against appending the output parameters twice when init is called more than once on the
   * same query.
   */
  private boolean _outputParamsAdded = false;
  /**
   * MySQL only: the declared parameter names of each procedure, in declared order, by database and
   * procedure name, read from the database once.
   */
  private static final Map<String, List<String>> MYSQL_PARAMETERS = new ConcurrentHashMap<String, List<String>>();
  /**
   * MySQL only: the declared parameters of this query's procedure, read by prepareStatement.
   */
  private List<String> _mySqlParameters = null;
  /**
   * MySQL only: for each ordinal of _parameterList (0-based here), the position of its placeholder
   * in the call text, which lists the parameters in declared order.
   */
  private int[] _mySqlPositions = null;

  //
  // Protected methods
  //

  /**
   * Constructor that sets only the procedure name.  Parameters are added
   * afterwards via <el>addInputParameter</el> and <el>addOutputParameter</el>.
   *
   * @param strProcedureName The name of the stored procedure.
   */
  protected StoredProcedureQuery(String strProcedureName)
    {
    _strProcedureName = strProcedureName;
    }


  /**
   * Sets the input parameters of the stored procedure; no output parameters are set.
   * The parameters are added in the order they are given.
   *
   * @param strProcedureName The name of the stored procedure.
   * @param inParameters The in parameters to be fed to the stored proc.
   */
  protected StoredProcedureQuery(String strProcedureName, String[] inParameters)
    {
    this(strProcedureName, inParameters, new String[0]);
    }


  /**
   * Sets all the input and output parameters for the stored procedure.
   * See the methods <B>processResults</B> for how the results are read.
   *
   * @param strProcedureName The name of the stored procedure to be called.
   * @param inParameters The in parameters to be fed to the stored proc.
   * @param outParameters The names of the out parameters.
   */
  protected StoredProcedureQuery(String strProcedureName, String[] inParameters, String[] outParameters)
    {
    this(strProcedureName, Arrays.asList(inParameters), Arrays.asList(outParameters));
    }


  /**
   * This constructor assumes that no output parameters are needed.
   * If the results of this query are not being returned by a result set then the
   * method <el>addOutputParameter</el> will need to be used to add parameter
   * names to it.
   *
   * @param strProcedureName The name of the stored procedure.
   * @param inParameterList The list of input parameters to the stored procedure.
   */
  protected StoredProcedureQuery(String strProcedureName, List<String> inParameterList)
    {
    this(strProcedureName, inParameterList, new ArrayList<String>());
    }


  /**
   * The constructor takes in a list of parameters and a list of output
   * parameters.  This method can be used if all the parameters for
   * the query are available at startup.
   *
   * @param strProcedureName The name of the stored procedure.
   * @param inParameterList The list of input parameters to the stored procedure.
   * @param outParameterList The list of output parameters.
   */
  protected StoredProcedureQuery(String strProcedureName, List<String> inParameterList, List<String> outParameterList)
    {
    String strName = null;

    _strProcedureName = strProcedureName;

    for (int i = 0; i < inParameterList.size(); i++)
       {
       strName = inParameterList.get(i);
       _parameterList.add(new Parameter(strName, false));
       // Ordinals are 1-based to match JDBC, so input "foo" at index 0 maps to 1.
       _parameterMap.put(strName, i+1);
       }

    for (int i = 0; i < outParameterList.size(); i++)
       {
       strName = outParameterList.get(i);
       _outParameterList.add(new Parameter(strName, true));
       }
    }


  /**
   * When the init method is called during query execution a check is made to see if
   * results are returned by out parameters.  If that is true then the output parameters
   * are added to the end of the parameter list, and added to the _parameterMap.
   */
  @Override
  public void init(BbDatabase bbDatabase, Container container)
    {
    super.init(bbDatabase, container);

    //Only add the out parameters once.
    if(!_outputParamsAdded && !getUseResultSet())
      {
    Parameter param = null;
    // Output ordinals continue after the inputs: with 2 inputs, the first output gets 3.
    int nIndex = _parameterList.size()+1;

    for(int i=0; i<_outParameterList.size(); i++)
      {
      param = _outParameterList.get(i);
      _parameterList.add(param);
      _parameterMap.put(param._strName, nIndex++);
      }
    _outputParamsAdded = true;
      }
    }


  /**
   * Adds an input parameter.  This method should be called before the execute.
   * The order of adding the input parameters and output parameters is important, since
   * this class takes ordinals for the parameter index that is sent into the statement.
   *
   * @param strInputParameter The name of the parameter to be added.
   */
  public void addInputParameter(String strInputParameter)
    {
    _parameterList.add(new Parameter(strInputParameter, false));
    // After the add, the list size equals the new parameter's 1-based ordinal. This is correct
    // only while no output parameters have been appended yet, which means before init.
    _parameterMap.put(strInputParameter, _parameterList.size());
    }


  /**
   * Need to add an output parameter.  This method should be called before the execute.
   * The order of adding the input parameters and output parameters is important, since
   * this class takes ordinals for the parameter index that is sent into the statement.
   *
   * @param strOutputParameter The name of the parameter to be added.
   */
  public void addOutputParameter(String strOutputParameter)
    {
    // The output parameter is only queued here; it gets no ordinal until init appends it, so it
    // must be added before init to take part in the call.
    _outParameterList.add(new Parameter(strOutputParameter, true));
    }


  /**
   * If the stored procedure is using a result set to return its results
   * return true.  If out or in-out parameters are being used return false.
   * Unless set explicitly, this is true only on SQL Server.
   * 
   * @return Returns a the boolean based on what type of output this query will produce.
   */
  public boolean getUseResultSet()
    {
    // This needs the database from init, so calling it before init throws.
    if(_bUseResultSet == null)
      {
      BbDatabase bbDatabase = getBbDatabase();
      if(bbDatabase == null)
        throw new RuntimeException("Unable to make output type determination for query yet.");

      //This assumes that Microsoft SQL Server stored proc results can be returned by result sets.
      _bUseResultSet = bbDatabase.isSqlServer();
      }

    return _bUseResultSet;
    }
  
  
  /**
   * Convient method to get the statement as a callable statement.
   *
   * @return the statement handle as a callable statement
   */
  protected CallableStatement getStatement()
    {
    return (CallableStatement)getStatementHandle();
    }


  //
  //protected
  //

  protected Statement prepareStatement(Connection con) throws SQLException
    {
    if(!getBbDatabase().isMySql())
      return con.prepareCall(getSql());

    // MariaDB binds by position only: the call lists the declared parameters, and each ordinal
    // the caller marshals by is moved to the placeholder of the parameter of its name.
    _mySqlParameters = getMySqlParameters(con, _strProcedureName);
    final CallableStatement stmt = con.prepareCall(getSql());
    return (Statement)Proxy.newProxyInstance(CallableStatement.class.getClassLoader(),
        new Class<?>[] { CallableStatement.class }, (proxy, method, args) -> {
          Class<?> cls = method.getDeclaringClass();
          if((cls == PreparedStatement.class || cls == CallableStatement.class) && args != null
             && method.getParameterTypes()[0] == int.class && (Integer)args[0] >= 1
             && (Integer)args[0] <= _mySqlPositions.length)
            args[0] = _mySqlPositions[(Integer)args[0] - 1];
          try
            {
            return method.invoke(stmt, args);
            }
          catch(InvocationTargetException e)
            {
            throw e.getCause();
            }
        });
    }


  /**
   * Returns the names of the parameters a MySQL procedure declares, in declared order; read from
   * information_schema once per database and procedure.
   */
  static List<String> getMySqlParameters(Connection con, String strProcedureName) throws SQLException
    {
    String strKey = con.getCatalog() + "." + strProcedureName.toLowerCase();
    List<String> list = MYSQL_PARAMETERS.get(strKey);
    if(list != null)
      return list;

    list = new ArrayList<String>();
    PreparedStatement stmt = con.prepareStatement("SELECT parameter_name FROM information_schema.parameters"
        + " WHERE specific_schema = DATABASE() AND specific_name = ? AND routine_type = 'PROCEDURE' ORDER BY ordinal_position");
    try
      {
      stmt.setString(1, strProcedureName);
      ResultSet rst = stmt.executeQuery();
      while(rst.next())
        list.add(rst.getString(1));
      }
    finally
      {
      DbUtil.closeStatement(stmt);
      }
    MYSQL_PARAMETERS.put(strKey, list);
    return list;
    }


  protected void doExecute(Connection con) throws KeyNotFoundException, SQLException, PersistenceException
    {
    CallableStatement stmt = getStatement();

    marshallParams(stmt);

    // With no output parameters, the call runs for its side effects only, and no processResults
    // hook is called.
    if (_outParameterList.size() == 0)
      {
      stmt.execute();
      }
    else
    //If we are going to be using a result set just execute as
    //any normal query.
    if(getUseResultSet())
      {
      ResultSet rst = stmt.executeQuery();

      try
        {
        // Only the first row is handed to processResults; any further rows must be read by the
        // override itself.
        if (rst != null && rst.next())
          processResults(rst);
        }
      finally
        {
        // Closed in finally so that an exception thrown from processResults does not leak the
        // result set.
        DbUtil.closeResultSet(rst);
        }
      }
    else
      {
      stmt.execute();
      // Output values can be read from the statement only after execute, so processResults must
      // come after it.
      processResults(stmt);
      }
    }
  
  
  /**
   * Will calculate what database we are running on and return
   * the appropiate sql string for that database.
   */
  protected String getSql() throws SQLException
    {
    BbDatabase bbDatabase = getBbDatabase();
    
    // Oracle, SQL Server and MySQL are handled; any other database type fails here with an
    // SQLException.
    if(bbDatabase.isOracle())
      {
      return getOracleSql();
      }
    else
    if(bbDatabase.isSqlServer())
      {
      return getSqlServerSql();
      }
    else
    if(bbDatabase.isMySql())
      {
      return getMySqlSql();
      }

    throw new SQLException("Registered database type not supported.  Current type: " + bbDatabase.getDatabaseType());
    }
  
  
  /**
   * Calculates the oracle sql string for the stored procedure.
   *
   * If the input parameters are added in the following order:
   *      foo
   *      bar
   * Then the sql string will look like:
   *      "BEGIN PopulateTable ( foo => ?, bar => ? ); END; "
   *
   * @return the oracle call string
   */
  private String getOracleSql()
    {
    Parameter parameter = null;

    StringBuilder sql = new StringBuilder("BEGIN ");

    sql.append(_strProcedureName);

    sql.append(" ( ");

    for (int i = 0; i < _parameterList.size(); i++)
      {
      parameter = _parameterList.get(i);

      if (i > 0)
        sql.append(", ");

      // Oracle named notation binds by name, so the text order of "name => ?" also fixes the JDBC
      // ordinal of each placeholder.
      sql.append(parameter._strName).append(" => ?");
      }

    sql.append(" ); END; ");

    return sql.toString();
    }

  /**
   * Calculates the MySQL call string for the stored procedure. MySQL binds by position only and
   * has no parameter defaults, so the call lists every parameter the procedure declares, in
   * declared order: a placeholder for each parameter the query passed and NULL for the rest. A
   * declared parameter is the passed name with the prefix "p_", e.g. with the parameters
   * bar, foo of "some_proc(IN p_foo INT, IN p_baz INT, IN p_bar INT)":
   *      "{call some_proc(?, NULL, ?)}"
   * where the ordinal of bar (1) is bound to the third and that of foo (2) to the first
   * parameter.
   *
   * @return the mysql call string
   */
  private String getMySqlSql() throws SQLException
    {
    StringBuilder sql = new StringBuilder("{call ");

    sql.append(_strProcedureName);

    sql.append("(");

    _mySqlPositions = new int[_parameterList.size()];
    int nPosition = 0;
    for (int i = 0; i < _mySqlParameters.size(); i++)
      {
      String strDeclared = _mySqlParameters.get(i);
      boolean bPassed = false;
      for (int j = 0; j < _parameterList.size(); j++)
        if (("p_" + _parameterList.get(j)._strName).equalsIgnoreCase(strDeclared))
          {
          _mySqlPositions[j] = nPosition + 1;
          bPassed = true;
          }

      if (i > 0)
        sql.append(", ");

      sql.append(bPassed ? "?" : "NULL");
      if (bPassed)
        nPosition++;
      }

    sql.append(")}");

    for (int j = 0; j < _parameterList.size(); j++)
      if (_mySqlPositions[j] == 0)
        throw new SQLException("Procedure " + _strProcedureName + " declares no parameter p_" + _parameterList.get(j)._strName);

    return sql.toString();
    }

  /**
   * Calculates the microsoft sql server sql string for the stored procedure.
   *
   * If the input parameters are added in the following order:
   *      foo
   *      bar
   * Then the sql string will look like:
   *      "EXEC PopulateTables @foo = ?, @bar = ?"
   *
   * @return the sql server call string
   */
  private String getSqlServerSql()
    {
    Parameter parameter = null;

    StringBuilder sql = new StringBuilder("EXEC ");

    sql.append(_strProcedureName);

    sql.append(" ");

    for (int i = 0; i < _parameterList.size(); i++)
      {
      parameter = _parameterList.get(i);

      if (i > 0)
        sql.append(", ");

      // Each name is prefixed with "@" to form the SQL Server named argument; the parameter names
      // are stored without it.
      sql.append("@").append(parameter._strName).append(" = ?");
      }

    return sql.toString();
    }


  /**
   * The implementor will need to add all the parameters
   * to the callable statement.  Which parameter is which
   * is handled by calling <el>getColumnPosition</el>
   * and using that number for the ordinal into the callable
   * statement.
   *
   * @param stmt The callable statement that is to be used in the call property.
   * @throws java.sql.SQLException
   * @throws blackboard.persist.PersistenceException
   */
  protected abstract void marshallParams(CallableStatement stmt) throws SQLException, PersistenceException;


  /**
   * The implementation of this method will need to get the
   * results by using the out or in-out parameters that were set before
   * the execution of the query.  The order that the parameters were
   * added via <el>addInputParameter</el> and <el>addOutputParameter</el>
   * are the same order that they were added into the parameter list for
   * the callable statement.  If the position of the input or out parameter is
   * needed for processing of the result.  The method <el>getColumnPosition</el>
   * can be used to retrieve that number.
   *
   * <br/><br/>
   * If you are using a result set to run the stored procedure
   * then you will need to override the <el>processResults(<el>ResultSet</el> rst)</el> method.
   *
   * @param stmt The final statement that was executed against the database.
   * @throws blackboard.persist.PersistenceException
   * @throws java.sql.SQLException
   */
  public void processResults(CallableStatement stmt) throws PersistenceException, SQLException
    {
    }


  /**
   * The implementation of this method will need to be like the results
   * of a select statement.
   *
   * @param rst The results returned from a execution of the query.
   */
  public void processResults(ResultSet rst) throws SQLException, PersistenceException
    {
    }
  
  
  /**
   * Will return the index that was used internally to call <el>setNull</el> and the various
   * <el>setWhatever</el> statements.  This data is used as a convience function for the people
   * writting stored proc queries.
   *
   * @return Will return the index of the parameter that was previously set before with an add input or output parameter call, or -1 if unknown.
   */
  public int getColumnPosition(String strColumnName)
    {
    // Returns -1 for an unknown name, or for an output parameter that init has not yet appended.
    Integer tmp = _parameterMap.get(strColumnName);

    if (tmp == null)
      return -1;
    else
      return tmp;
    }
  }
