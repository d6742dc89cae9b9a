/*
 * Stand-in for the commercial SQL Server driver's pooled data source (com.inet.tds), which no
 * registry serves. It keeps the settings the project gives it and opens physical connections
 * through whichever SQL Server JDBC driver is on the class path (none ships with this project).
 * Only the members the project calls.
 */
package com.inet.tds;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class PDataSource implements ConnectionPoolDataSource
{
  private final Properties _props = new Properties();
  private String _serverName;
  private String _instanceName;
  private int _portNumber = 1433;
  private int _loginTimeout;
  private PrintWriter _logWriter;

  public void setServerName( String serverName ) { _serverName = serverName; }
  public void setDatabaseName( String databaseName ) { _props.setProperty( "databaseName", databaseName ); }
  public void setUser( String user ) { _props.setProperty( "user", user ); }
  public void setPassword( String password ) { _props.setProperty( "password", password ); }
  public void setInstanceName( String instanceName ) { _instanceName = instanceName; }
  public void setPortNumber( int portNumber ) { _portNumber = portNumber; }
  public void setDescription( String description ) { _props.setProperty( "description", description ); }
  public void setProperty( String key, String value ) { _props.setProperty( key, value ); }
  public void setSecureLevel( String level ) { _props.setProperty( "secureLevel", level ); }
  public void setInitialPoolSize( int size ) { _props.setProperty( "initialPoolSize", String.valueOf( size ) ); }
  public void setMinPoolSize( int size ) { _props.setProperty( "minPoolSize", String.valueOf( size ) ); }
  public void setMaxPoolSize( int size ) { _props.setProperty( "maxPoolSize", String.valueOf( size ) ); }

  Connection openConnection() throws SQLException
  {
    String url = "jdbc:sqlserver://" + _serverName + ( _instanceName == null ? "" : "\\" + _instanceName ) + ":"
                 + _portNumber;
    return DriverManager.getConnection( url, _props );
  }

  public PooledConnection getPooledConnection() throws SQLException
  {
    final Connection con = openConnection();
    return new PooledConnection()
    {
      // Under the JDBC PooledConnection contract, getConnection hands out a logical handle whose
      // close() notifies the registered listeners. This stub instead returns the physical
      // connection itself, and its listener methods ignore their argument, so closing the
      // connection ends it.
      public Connection getConnection() { return con; }
      public void close() throws SQLException { con.close(); }
      public void addConnectionEventListener( ConnectionEventListener l ) { }
      public void removeConnectionEventListener( ConnectionEventListener l ) { }
      public void addStatementEventListener( StatementEventListener l ) { }
      public void removeStatementEventListener( StatementEventListener l ) { }
    };
  }

  public PooledConnection getPooledConnection( String user, String password ) throws SQLException
  {
    setUser( user );
    setPassword( password );
    return getPooledConnection();
  }

  public PrintWriter getLogWriter() { return _logWriter; }
  public void setLogWriter( PrintWriter out ) { _logWriter = out; }
  public void setLoginTimeout( int seconds ) { _loginTimeout = seconds; }
  public int getLoginTimeout() { return _loginTimeout; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
