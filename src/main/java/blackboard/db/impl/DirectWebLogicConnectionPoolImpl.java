/*
 * Each connection is opened from the descriptor's JDBC URL alone, with no separate credentials,
 * and is counted until released. init stores the descriptor, then opens and releases one
 * connection to check the URL, turning a failure into InitializationException; it must run before
 * getConnection. close has nothing to shut down.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connection pool that just wraps the driver: each request opens a new
 * connection through DriverManager and each release closes it.
 */
public class DirectWebLogicConnectionPoolImpl
    extends AbstractConnectionPool
{

  public void init(DataStoreDescriptor config)
      throws InitializationException
  {
    _config = config;


    try
    {
      // A trial connection checks the URL and the driver at startup rather than on first use.
      Connection temp = getConnection();

      releaseConnection(temp);
    }
    catch (ConnectionNotAvailableException e)
    {
      throw new InitializationException("Error getting connection", e);
    }
  }


  public void close() {
  }

  public Connection getConnection()
      throws ConnectionNotAvailableException
  {
      try
      {
        LogServiceFactory.getInstance().logDebug("DirectWeblogicConnectionPoolImpl: instantiating new connection for url " + _config.getJdbcUrl());
        // No Properties are passed, so any credentials must be carried in the URL.
        Connection ret = DriverManager.getConnection(_config.getJdbcUrl());
        // Incremented only after a successful open, so a failed attempt leaves the count
        // unchanged.
        incrementConnectionCount();
        return ret;
      }
      catch (SQLException e)
      {
        throw new ConnectionNotAvailableException(e.toString(), e);
      }
  }


  public void releaseConnection(Connection con) {
    // Null is ignored; if close throws, the error is printed and the count stays incremented.
    if (con != null)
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
  }

  private DataStoreDescriptor _config;
}
