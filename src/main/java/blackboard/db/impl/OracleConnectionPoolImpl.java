/*
 * Builds an Oracle data source for the pool from the data store descriptor and configuration
 * properties, turns on Oracle connection caching, and registers a cache with the shared Oracle
 * cache manager when it holds none yet. initDataSource must run before getConnection, because it
 * loads the row prefetch value into _prefetch, which getConnection then applies to each connection
 * it hands out. close shuts down the data source that the superclass keeps.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

public class OracleConnectionPoolImpl extends DataSourcePoolImpl 
{

  @Override
  protected DataSource initDataSource(DataStoreDescriptor config) throws InitializationException
  {
    try
    {
      OracleDataSource ds = new OracleDataSource();

      ds.setServerName(config.getDbHost());

      // The driver type defaults to thin and decides how the database is addressed: thin uses the
      // database name, other types use a TNS alias or a service name.
      String driverType = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.oracle.client.drivertype", THIN_DRIVER);
      ds.setDriverType(driverType);

      if(driverType.equalsIgnoreCase(THIN_DRIVER))
      {
        ds.setDatabaseName(config.getDbName());
      }
      else
      {
        String tnsName = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.database.type.oracle.tns");
        // A non-empty TNS alias is used as a full URL in place of the service name; for example,
        // driver type oci and alias ORCL give jdbc:oracle:oci:@ORCL.
        if(tnsName.length() > 0)
        {
          ds.setURL("jdbc:oracle:" + driverType + ":@" + tnsName);
        }
        else
        {
          ds.setServiceName(config.getDbName());
        }
      }
     
      // A port of -1 means none was configured, so the standard 1521 is used.
      ds.setPortNumber((config.getDbPort() == -1 ? DEFAULT_PORT : config.getDbPort()));
      ds.setUser(config.getDbUser());
      ds.setPassword(config.getDbPass());
      // The timeout driver property is parsed as an int with a default of 10; a non-numeric value
      // throws NumberFormatException, which the SQLException handler below does not catch.
      ds.setLoginTimeout(Integer.parseInt(config.getDriverProps().getProperty("timeout", "10")));
      ds.setConnectionCachingEnabled(true);
      
      OracleConnectionCacheManager connMgr = OracleConnectionCacheManager.getConnectionCacheManagerInstance();

      // Both pool limits must be present, because Properties rejects null values in setProperty
      // below.
      String minPool = config.getDriverProps().getProperty("min-pool-size");
      String maxPool = config.getDriverProps().getProperty("max-pool-size");
      // The statement cache size defaults to 0 when it is not set.
      String maxStatements = config.getDriverProps().getProperty(STMT_CACHE,"0");

      Properties cacheProps = new Properties();

      cacheProps.setProperty(MIN_LIMIT_PROP,minPool);
      cacheProps.setProperty(MAX_LIMIT_PROP,maxPool);
      cacheProps.setProperty(MAX_STATEMENTS_PROP,maxStatements);

      ds.setConnectionCacheProperties(cacheProps);

      // The cache manager is a single shared instance, so if any cache already exists, for
      // whatever data source, no new cache is created here.
      String[] cacheList = connMgr.getCacheNameList();
      if(null == cacheList || cacheList.length == 0)
      {
        connMgr.createCache(ds, cacheProps);
      }

      // Without this key, connections keep the default prefetch of 10 rows.
      if(config.getDriverProps().containsKey(PREFETCH))
      {
        _prefetch = Integer.parseInt(config.getDriverProps().getProperty(PREFETCH));
      }

      return ds;
    }
    catch (SQLException err)
    {
      // The SQLException is wrapped in an InitializationException with the same message, and the
      // original is kept as the cause.
      throw new InitializationException(err.getMessage(), err);
    }
  }

  @Override
  public Connection getConnection() throws ConnectionNotAvailableException
  {
    // The cast assumes the parent pool returns Oracle driver connections; any other type would
    // throw ClassCastException.
    OracleConnection conn = (OracleConnection)super.getConnection();

    try
    {
      // Set the performance override hook
      conn.setDefaultRowPrefetch(_prefetch);
    }
    catch(SQLException e)
    {
      // A failure to set prefetch is only logged at info level, and the connection is still
      // returned with the driver's own prefetch setting.
      LogServiceFactory.getInstance().logInfo("Could not set Oracle prefetch performance parameter: " + e.getMessage(), e);
    }

    return conn;
  }

  @Override
  public void close()
  {
    // The data source may be null if initialization never completed. Errors on close are logged
    // rather than thrown.
    OracleDataSource ds = (OracleDataSource)getDataSource();
    if(ds != null)
    {
      try
      {
        ds.close();
      }
      catch (SQLException err)
      {
        LogServiceFactory.getInstance().logError(err.getMessage(), err);
      }
    }
  }

  private static final String MIN_LIMIT_PROP = "MinLimit";
  private static final String MAX_LIMIT_PROP = "MaxLimit";

  private static final String MAX_STATEMENTS_PROP = "MaxStatementsLimit";
  private static final String THIN_DRIVER = "thin";
  private static final int DEFAULT_PORT = 1521;
  private static final String PREFETCH = "default-row-prefetch";
  private static final String STMT_CACHE = "statement-cache-size";

  private static final int DEFAULT_PREFETCH = 10;
  private int _prefetch = DEFAULT_PREFETCH;
}
