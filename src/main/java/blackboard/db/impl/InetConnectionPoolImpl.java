package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import com.inet.pool.PoolManager;
import com.inet.tds.PDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;

/**
 * Implementation for the i-net connection pool
 *
 * @see blackboard.db.ConnectionPoolImpl
 * @see blackboard.db.ConnectionManager
 */
public class InetConnectionPoolImpl
  extends AbstractConnectionPool
{

  /**
   * Default language is english
   */
  static final String DEF_LANGUAGE = "us_english";
  /**
   * Initial pool size property.
   */
  static final String INIT_POOL = "init-pool-size";
  /**
   * Maximum pool size property.
   */
  static final String MAX_POOL = "max-pool-size";
  /**
   * Minimum pool size property.
   */
  static final String MIN_POOL = "min-pool-size";
  /**
   * Driver property names for the session language and the database name.
   */
  static final String DB_LANGUAGE = "language";
  static final String DB = "database";
  /**
   * Default sqlserver port
   */
  static final int DEFAULT_PORT = 1433;
  /**
   * The login timeout property.
   */
  static final String TIMEOUT = "timeout";
  /**
   * Two hours in seconds
   */
  static final int TWO_HOURS = 7200;
  /**
   * Message fragment of an SQLException that signals a closed pool or connection.
   */
  static final String CLOSED_MESSAGE = "closed";
  private DataStoreDescriptor _config;
  private ConnectionPoolDataSource _ds;
  /**
   * init fetches the default manager again before using it.
   */
  private PoolManager _poolMgr = PoolManager.getDefault();

  /**
   * Initializes the i-net connection manager from the data store
   * descriptor and its driver properties. Specifically:
   * <UL>
   * <LI>initialPoolSize = init-pool-size (default 1)</LI>
   * <LI>minPoolSize = min-pool-size (default 1)</LI>
   * <LI>maxPoolSize = max-pool-size (default 10)</LI>
   * <LI>language = language (default us_english)</LI>
   * <LI>Instance = DataStoreDescriptor.getDbInstance(), if set</LI>
   * <LI>Port = DataStoreDescriptor.getDbPort(), or 1433 if unset</LI>
   * </UL>
   *
   * @param config The Data Store Configuration object used to build the pool.
   * @throws InitializationException If the configuration of the i-net
   * implementation fails.
   */
  public void init(DataStoreDescriptor config)
    throws InitializationException
  {
    _config = config;
    try
    {

      _poolMgr = PoolManager.getDefault();
      // Only raises the timeout. A value of two hours or more is left as is.
      if (_poolMgr.getInactiveTimeout() < TWO_HOURS)
      {
        _poolMgr.setInactiveTimeout(TWO_HOURS);
      }
      PDataSource pds = new PDataSource();
      pds.setServerName(_config.getDbHost());
      pds.setDatabaseName(_config.getDbName());
      pds.setUser(_config.getDbUser());
      pds.setPassword(_config.getDbPass());
      // Login timeout in seconds from "timeout", default 10. A non-numeric value throws
      // NumberFormatException, which is not caught here.
      pds.setLoginTimeout(Integer.parseInt(
        _config.getDriverProps().getProperty(TIMEOUT, "10")
        ));
      pds.setDescription(_config.getAppVersion().toString());
      pds.setProperty(DB_LANGUAGE, _config.getDriverProps().getProperty(DB_LANGUAGE, DEF_LANGUAGE));
      pds.setInitialPoolSize(Integer.parseInt(
        _config.getDriverProps().getProperty(INIT_POOL, "1")
        ));
      pds.setMinPoolSize(Integer.parseInt(
        _config.getDriverProps().getProperty(MIN_POOL, "1")
        ));
      pds.setMaxPoolSize(Integer.parseInt(
        _config.getDriverProps().getProperty(MAX_POOL, "10")
        ));
      pds.setProperty(DB, _config.getDbName());
      // The instance is set only for a non-empty value. Null and "" both leave it unset.
      if (_config.getDbInstance() != null && _config.getDbInstance().length() != 0)
      {
        pds.setInstanceName(_config.getDbInstance());
      }      
      int port = _config.getDbPort();
      // -1 means no port is configured, so 1433 is used.
      if (port == -1)
      {
        port = DEFAULT_PORT;
      }
      pds.setPortNumber(port);
      _ds = pds;
      ((PDataSource) _ds).setSecureLevel("0");

      //Make a call and release to ensure there are no configuration errors.
      Connection temp = getConnection();

      // Releasing the test connection keeps the count balanced.
      releaseConnection(temp);

    }
    catch (ConnectionNotAvailableException e)
    {
      throw new InitializationException("Error getting connection", e);
    }
  }

  /**
   * Returns a connection from the connection pool. If the pool hands out a
   * closed connection, the pool is reset and a new connection is obtained.
   *
   * @return A connection to the database, to be returned to the pool with
   * releaseConnection(Connection con).
   * @throws ConnectionNotAvailableException Wrapper around the SQLException.
   */
  public Connection getConnection() throws ConnectionNotAvailableException
  {
    Connection con = null;
    try
    {
      // A closed connection from the pool is answered by resetting the whole pool, not by retrying
      // once.
      con = _poolMgr.getConnection(_ds);

      // Check if the connection is already closed if it is refresh the pool and get a new connection
      if (con.isClosed())
      {
        con = refreshConnectionPool();
      }
        
      // A connection obtained through the reset is counted here as well.
      incrementConnectionCount();
      return con;
    }
    catch (SQLException e)
    {
      String msg = e.getMessage();
      // Errors whose message contains "closed" trigger a reset. All other errors become
      // ConnectionNotAvailableException.
      if (msg.indexOf(CLOSED_MESSAGE) > -1)
      {
        con = refreshConnectionPool();
        return con;
      }
      throw new ConnectionNotAvailableException(e.toString(), e);
    }
  }

  /**
   * Execute a hard reset of the connection pool. This forces the close of the existing pool and instantiates
   * a new pool.
   *
   * @return A connection after reset has occurred.
   * @throws ConnectionNotAvailableException
   */
  public Connection refreshConnectionPool() throws ConnectionNotAvailableException
  {
    Connection con = null;
    // Serialize pool resets when several threads hit a closed pool at the same time.
    synchronized (_ds)
    {
      // Force a reset on the connection pool

      close();

      try
      {
        con = _poolMgr.getConnection(_ds);
      } catch (Exception exc)
      {
        // Any failure on the retry, not only SQLException, becomes
        // ConnectionNotAvailableException.
        throw new ConnectionNotAvailableException(exc.getLocalizedMessage(), exc);
      }
    }
    return con;
  }

  /**
   * Closes the pool manager; errors are logged and otherwise ignored.
   */
  public void close()
  {
    try
    {
      // Errors while closing are logged and do not propagate.
      if (_poolMgr != null) _poolMgr.closeAll();
    }
    catch (Exception ignored)
    {
      LogServiceFactory.getInstance().logInfo("Error on pool close.", ignored);
    }
  }

  /**
   * Returns a connection back to the connection pool.
   *
   * @param con Connection obtained from getConnection().
   */
  public void releaseConnection(Connection con)
  {
    if (con != null)
    {
      try
      {
        // close() hands the connection back to the pool manager.
        con.close();
        // The count drops only when close succeeds.
        decrementConnectionCount();
      }
      catch (SQLException ignored)
      {
        LogServiceFactory.getInstance().logInfo("Error releasing connection.", ignored);
      }
    }
  }


}
