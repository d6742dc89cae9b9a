package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The DataSourcePoolImpl class serves as a bridge to manage requests to and
 * from a ConnectionPoolImpl using a javax.sql.DataSource as the implementation.
 *
 */
public abstract class DataSourcePoolImpl extends AbstractConnectionPool
{

  /**
   * Property names read from getDriverProps() by subclasses.
   */
  public static final String MAX_POOL = "max-pool-size";
  public static final String MIN_POOL = "min-pool-size";
  public static final String INIT_POOL = "init-pool-size";
  public static final String INIT_LIMIT = "init-limit";
  public static final String TIMEOUT = "timeout";


  /**
   * Returns the underlying DataSource.
   */
  protected DataSource getDataSource()
  {
    return _dataSource;
  }

  protected String getPoolName()
  {
    return _poolName;
  }

  /**
   * Initialize the DataSource and get the name of the connection pool
   * from the configuration. Additionally, this method will call the
   * getConnection() method to test the DataSource.
   *
   * @param config The DataStoreDescriptor used to initialize the
   * connection pool. If the DataSource needs additional
   * data, getDriverProps() should be used.
   */
  public void init(DataStoreDescriptor config)
      throws InitializationException
  {
    // The name is set before initDataSource so that subclass code and close messages can use it.
    _poolName = config.getKey();
    _dataSource = initDataSource(config);

    // test the datasource
    try
    {
      // A failing test connection becomes InitializationException. A successful one leaves the
      // count where it was after release.
      Connection test = getConnection();
      releaseConnection(test);
    }
    catch(ConnectionNotAvailableException err)
    {
      throw new InitializationException(err.getMessage(), err);
    }
  }

  /**
   * Initialize the DataSource.
   *
   * @param config The DataStoreDescriptor used to initialize the
   * connection pool. If the DataSource needs additional
   * data, getDriverProps() should be used.
   */
  protected abstract DataSource initDataSource(DataStoreDescriptor config)
      throws InitializationException;

  public Connection getConnection()
      throws ConnectionNotAvailableException
  {
    try
    {
      Connection conn = _dataSource.getConnection();
      // The count rises only after the data source delivered, so failures are not counted.
      incrementConnectionCount();
      return conn;
    }
    catch(SQLException err)
    {
      throw new ConnectionNotAvailableException(err.getMessage(), err);
    }
  }

  public void releaseConnection(Connection c)
  {
    try
    {
      // For a pooling data source, close() returns the connection to the pool.
      c.close();
      // The count drops only when close succeeds. A failing close is logged and stays counted.
      decrementConnectionCount();
    }
    catch(SQLException e)
    {
      LogServiceFactory.getInstance().logInfo("Could not properly release connection.", e);
    }
  }

  /**
   * The pool name and the DataSource created by initDataSource().
   */
  private String _poolName;
  private DataSource _dataSource;
}
