/*
 * connect wraps the real connection in a dynamic proxy whose ConnectionHandler catches
 * prepareStatement and prepareCall, rewrites their SQL through TokenMapper.parse and then
 * ParameterMap, prepares the rewritten text on the real connection and wraps the statement in a
 * StatementHandler proxy. That handler repeats each parameter setter for every mark mapped to the
 * caller's number and wraps the parameter metadata with the same map. All other calls on the
 * driver, connection or statement go straight to the real object. The shared invoke helper unwraps
 * reflection failures so callers see the real driver's exceptions.
 */
package blackboard.platform.reporting.service.birt.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A JDBC driver for report data sets that stands in front of a database's own driver: it loads
 * and registers that driver, and rewrites the SQL of each statement, first the database tokens
 * (TokenMapper, keyed by the database product) and then the named parameters (":name", through
 * ParameterMap) into "?" marks. A parameter number set on a statement goes to every mark of its
 * name.
 */
public abstract class AbstractDriverWrapper implements Driver
{
  private final Driver _driver;

  protected AbstractDriverWrapper(String driverClassName) throws SQLException
  {
    try
    {
      // Built by reflection through the public no-argument constructor; a missing class, missing
      // constructor or failing constructor all become the SQLException below with the cause kept.
      _driver = (Driver) Class.forName(driverClassName).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new SQLException("Cannot load the JDBC driver " + driverClassName, e);
    }
    // Registration comes after _driver is set, because every acceptsURL or connect call that
    // reaches this instance is forwarded to it.
    DriverManager.registerDriver(this);
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    Connection con = _driver.connect(url, info);
    // Under the Driver contract null means the driver does not handle this URL; it is passed on
    // unwrapped so DriverManager can try other drivers.
    if (con == null)
    {
      return null;
    }
    // Only the Connection interface is proxied, so callers cannot cast the result to the
    // database's own connection class.
    return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
                                               new ConnectionHandler(con));
  }

  public boolean acceptsURL(String url) throws SQLException
  {
    return _driver.acceptsURL(url);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    return _driver.getPropertyInfo(url, info);
  }

  public int getMajorVersion()
  {
    return _driver.getMajorVersion();
  }

  public int getMinorVersion()
  {
    return _driver.getMinorVersion();
  }

  public boolean jdbcCompliant()
  {
    return _driver.jdbcCompliant();
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    return _driver.getParentLogger();
  }

  private static Object invoke(Object target, Method method, Object[] args) throws Throwable
  {
    try
    {
      // Method.invoke wraps whatever the target throws in InvocationTargetException; rethrowing
      // the cause lets callers catch the driver's own SQLException.
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  private static final class ConnectionHandler implements InvocationHandler
  {
    private final Connection _con;

    ConnectionHandler(Connection con)
    {
      _con = con;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      String name = method.getName();
      // Matches every overload of both methods by name; in each the first argument is the SQL
      // text.
      if ((name.equals("prepareStatement") || name.equals("prepareCall")) && args != null && args[0] instanceof String)
      {
        // Read from the real connection on each prepare so TokenMapper can choose the tokens of
        // this database product.
        DatabaseMetaData meta = _con.getMetaData();
        ParameterMap map = new ParameterMap(TokenMapper.parse((String) args[0], meta));
        // The caller's array is cloned and only the SQL replaced, so the other arguments, such as
        // result-set type or key columns, pass through as given.
        Object[] newArgs = args.clone();
        newArgs[0] = map.getParsedCommand();
        Object stmt = AbstractDriverWrapper.invoke(_con, method, newArgs);
        Class<?> type = method.getReturnType();
        // The proxy implements the method's declared return type, so prepareCall still yields a
        // CallableStatement; the cast to PreparedStatement holds because CallableStatement extends
        // it.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                                      new StatementHandler((PreparedStatement) stmt, map));
      }
      return AbstractDriverWrapper.invoke(_con, method, args);
    }
  }

  private static final class StatementHandler implements InvocationHandler
  {
    private final PreparedStatement _stmt;
    private final ParameterMap _map;

    StatementHandler(PreparedStatement stmt, ParameterMap map)
    {
      _stmt = stmt;
      _map = map;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      String name = method.getName();
      if (name.equals("getParameterMetaData"))
      {
        // The real metadata describes the marks of the rewritten SQL, so it is handed to
        // ParameterMetaDataWrapper together with the map.
        return new ParameterMetaDataWrapper((ParameterMetaData) AbstractDriverWrapper.invoke(_stmt, method, args), _map);
      }
      int[] indexes = null;
      // Any method starting with set whose first of at least two arguments is an Integer counts as
      // a parameter setter; one-argument setters such as setMaxRows have a single argument and
      // pass through.
      if (name.startsWith("set") && args != null && args.length > 1 && args[0] instanceof Integer)
      {
        indexes = _map.get(((Integer) args[0]).intValue());
      }
      // indexes stays null for every other call, which then goes to the statement unchanged with
      // the caller's arguments.
      if (indexes != null)
      {
        Object result = null;
        for (int index : indexes)
        {
          // Cloned from the caller's arguments on each pass so only the index differs; if the map
          // gives indexes {1, 3} for parameter 1, setInt(1, 5) runs as setInt(1, 5) then setInt(3,
          // 5), and the last call's result is returned.
          Object[] newArgs = args.clone();
          newArgs[0] = Integer.valueOf(index);
          result = AbstractDriverWrapper.invoke(_stmt, method, newArgs);
        }
        return result;
      }
      return AbstractDriverWrapper.invoke(_stmt, method, args);
    }
  }
}
