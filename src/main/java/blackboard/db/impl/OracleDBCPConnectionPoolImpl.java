/*
 * Configures a DBCP BasicDataSource for Oracle by setting the driver class and credentials, then
 * building a JDBC URL whose form depends on the configured driver type.
 */
package blackboard.db.impl;

import blackboard.db.DataStoreDescriptor;
import blackboard.platform.config.ConfigurationServiceFactory;

import org.apache.commons.dbcp.BasicDataSource;

public class OracleDBCPConnectionPoolImpl extends DBCPConnectionPoolImpl
{

  @Override
  protected void initDataSource(BasicDataSource dataSource, DataStoreDescriptor config) 
  {
    dataSource.setDriverClassName(config.getDriver());
    dataSource.setUsername(config.getDbUser());
    dataSource.setPassword(config.getDbPass());
    
    String driverType = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.oracle.client.drivertype", THIN_DRIVER);
    StringBuilder url = new StringBuilder("jdbc:oracle:");

    url.append(driverType);
    url.append(":@");

    // Thin URLs carry host, port and SID; for example, host db1, port -1 and name orcl give
    // jdbc:oracle:thin:@db1:1521:orcl. Other driver types use only the database name, so host and
    // port are ignored.
    if(driverType.equalsIgnoreCase(THIN_DRIVER))
    {
      url.append(config.getDbHost());
      url.append(':');
      url.append((config.getDbPort() == -1 ? DEFAULT_PORT : config.getDbPort()));
      url.append(':');
      url.append(config.getDbName());
    }
    else
    {
      url.append(config.getDbName());
    }

    dataSource.setUrl(url.toString());
  }
  
  private static final String THIN_DRIVER = "thin";
  private static final int DEFAULT_PORT = 1521;
}
