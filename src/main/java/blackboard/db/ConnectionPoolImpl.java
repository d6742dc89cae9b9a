/*
 * Contract for a pluggable connection pool: set up from a data store descriptor, hand out and take
 * back JDBC connections, shut down, and report a connection count.
 */
package blackboard.db;

import blackboard.base.InitializationException;

import java.sql.Connection;

public interface ConnectionPoolImpl
{

  public void init(DataStoreDescriptor descriptor_) throws InitializationException;

  public Connection getConnection() throws ConnectionNotAvailableException;

  public void releaseConnection(Connection conn_);

  public void close();

  public int getConnectionCount();

}
