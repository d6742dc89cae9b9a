package blackboard.db.impl;

import blackboard.db.DataStoreDescriptor;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * DBCP pool on the descriptor's driver, jdbc-url, user and password, for any JDBC driver. A URL
 * that names its own user (user=...) keeps its user and password.
 */
public class GenericDBCPConnectionPoolImpl extends DBCPConnectionPoolImpl
{
  @Override
  protected void initDataSource(BasicDataSource dataSource, DataStoreDescriptor config)
  {
    dataSource.setDriverClassName(config.getDriver());
    dataSource.setUrl(config.getJdbcUrl());
    // The check is a plain, case-sensitive substring search. Any URL containing "user=" skips both
    // the user and the password.
    if (config.getJdbcUrl().indexOf("user=") == -1)
    {
      dataSource.setUsername(config.getDbUser());
      dataSource.setPassword(config.getDbPass());
    }
  }
}
