/*
 * Development pool that keeps at most one idle connection for reuse and opens other connections
 * through DriverManager with the descriptor's URL, user and password. getConnection hands out the
 * cached connection if there is one, and releaseConnection caches a returned connection when the
 * slot is empty and closes it otherwise. init must run first to set the config and the driver
 * properties; it opens one connection and releases it, which leaves that connection cached.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DevConnectionPoolImpl
    extends AbstractConnectionPool
{

  public void init(DataStoreDescriptor config)
      throws InitializationException
  {
    _config = config;

    _driverProps = config.getDriverProps();
    // The credentials are added to the driver Properties that are passed to every DriverManager
    // call.
    _driverProps.setProperty("user", _config.getDbUser());
    _driverProps.setProperty("password", _config.getDbPass());

    Connection con = null;
    try {
      con = getConnection();
    }
    catch (ConnectionNotAvailableException e)
    {
      throw new InitializationException("Error getting connection", e);
    }
    finally
    {
      // Runs even on failure, so con may be null here; with an empty slot the null is cached,
      // which leaves the slot empty.
      releaseConnection(con);
    }
  }


  public void close() {
  }

  public Connection getConnection()
      throws ConnectionNotAvailableException
  {
    Connection ret;
    if (_con != null)
    {
      ret = _con;
      // Clearing the slot keeps the same connection from being handed to two callers.
      _con = null;
    }
    else
    {
      try
      {
        LogServiceFactory.getInstance().logDebug("DevConnectionPoolImpl: instantiating new connection for url " + _config.getJdbcUrl());
        ret = DriverManager.getConnection(_config.getJdbcUrl(), _driverProps);
        // The count tracks open physical connections, including the cached one: reuse leaves it
        // unchanged, and release decrements it only when it closes a connection.
        incrementConnectionCount();
      }
      catch (SQLException e)
      {
        throw new ConnectionNotAvailableException(e.toString(), e);
      }
    }
    return ret;
  }


  public void releaseConnection(Connection con) {
    // Slot already full: close this connection. Example: two connections released in turn leave
    // the first cached and close the second.
    if (_con != null)
    {
      try
      {
        con.close();
        decrementConnectionCount();
      }
      catch (SQLException ignored)
      {
        ignored.printStackTrace();
      }
    }
    else
    {
      _con = con;
    }
  }

  private DataStoreDescriptor _config;
  private Connection _con;
  private Properties _driverProps;
}
