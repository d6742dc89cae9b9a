package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Base class for connection pools that use DBCP.
 *
 */
public abstract class DBCPConnectionPoolImpl extends DataSourcePoolImpl
{
  /**
   * Initialize a new BasicDataSource for use with DBCP.
   * @return The initialized data source.
   */
  protected DataSource initDataSource(DataStoreDescriptor config)
      throws InitializationException
  {
    BasicDataSource dataSource = new BasicDataSource();
    // Lets callers reach the driver connection behind the DBCP wrapper.
    dataSource.setAccessToUnderlyingConnectionAllowed(true);

    // Driver-specific values go in first. The sizes below then override any size the subclass set.
    initDataSource(dataSource, config);

    // min-pool-size becomes the initial size and max-pool-size the maximum active count. Both
    // default to 1, and a non-numeric value throws NumberFormatException.
    dataSource.setInitialSize(Integer.parseInt(config.getDriverProps().getProperty(MIN_POOL, "1")));
    dataSource.setMaxActive(Integer.parseInt(config.getDriverProps().getProperty(MAX_POOL, "1")));    
    
    return dataSource;
  }

  /**
   * Initialize the data source with driver-specific values.
   * @param dataSource The data source to be initialized.
   */
  protected abstract void initDataSource(BasicDataSource dataSource, DataStoreDescriptor config) throws InitializationException;

  public void close()
  {
    try
    {
      // The data source is null if init never created it.
      if(getDataSource() != null)
      {
        ((BasicDataSource)getDataSource()).close();
      }
    }
    catch(SQLException err)
    {
      // A failure to close is logged, not rethrown.
      LogServiceFactory.getInstance().logInfo("Could not properly close connection pool " + getPoolName(), err);
    }
  }

}
