/*
 * Adapts a JDBC driver, loaded by class name, to the DataSource interface so that callers
 * expecting a DataSource can use a plain URL and property set. Every getConnection() call asks the
 * driver to open a new connection with the stored URL and properties and switches it to
 * autocommit.
 */
package blackboard.db.schema.impl;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

public class DirectDataSource implements DataSource
{
  private Driver _jdbcDriver = null;
  private final String _url;
  private final Properties _properties;
  private PrintWriter _logWriter;
  private int _loginTimeout;

  public DirectDataSource(String driver, String url, Properties props) throws InstantiationException,
      IllegalAccessException, ClassNotFoundException
  {
    _loginTimeout = 0;
    // The driver class must have an accessible no-argument constructor; failures surface as the
    // declared reflective exceptions.
    _jdbcDriver = (Driver) Class.forName(driver).newInstance();
    _url = url;
    _properties = props;
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    // Nothing is pooled or cached here, so each call yields a separate connection that the caller
    // must close.
    Connection con = _jdbcDriver.connect(_url, _properties);
    con.setAutoCommit(true);
    return con;
  }

  @Override
  public Connection getConnection(String username, String password) throws SQLException
  {
    // Credentials come only from the properties given at construction, so this variant always
    // throws.
    throw new SQLException("This datasource is container managed.");
  }

  @Override
  public PrintWriter getLogWriter()
  {
    return _logWriter;
  }

  @Override
  public void setLogWriter(PrintWriter out)
  {
    _logWriter = out;
  }

  @Override
  public void setLoginTimeout(int seconds)
  {
    _loginTimeout = seconds;
  }

  @Override
  public int getLoginTimeout()
  {
    return _loginTimeout;
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
  {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return false;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    return null;
  }
}
