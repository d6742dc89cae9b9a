/*
 * Forwards every call to the delegate pool. Acquire and release also pass the delegate's current
 * connection count to the monitor afterward, so the reported number already includes the
 * connection just taken or leaves out the one just returned. close shuts the delegate first and
 * then has MonitorUtil close the monitor against the ConnectionMonitorService instance.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.ConnectionPoolImpl;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.monitor.db.ConnectionMonitorServiceFactory;
import blackboard.platform.monitor.db.impl.ConnectionMonitorImpl;
import blackboard.platform.monitor.impl.MonitorUtil;

import java.sql.Connection;

/**
 * A connection pool impl which wraps another connection pool impl and records
 * the connection activity via a {@link blackboard.platform.monitor.db.ConnectionMonitor}.
 */
public class MonitoringConnectionPoolImpl implements ConnectionPoolImpl
{
  public MonitoringConnectionPoolImpl(ConnectionPoolImpl delegate,
                                      ConnectionMonitorImpl monitor)
  {
    _delegate = delegate;
    _monitor = monitor;
  }

  public void close() {
    _delegate.close();
    MonitorUtil.closeMonitor(_monitor, ConnectionMonitorServiceFactory.getInstance());
  }

  public Connection getConnection() throws ConnectionNotAvailableException {
    Connection c = _delegate.getConnection();
    // Reported only after the delegate succeeds, so a failed acquire is not reported. Example: if
    // the delegate held 2 connections, the monitor receives 3.
    _monitor.handleConnectionAcquired(getConnectionCount());
    return c;
  }

  public int getConnectionCount() {
    // Keeps no count of its own; the value always comes from the delegate's own increments and
    // decrements.
    return _delegate.getConnectionCount();
  }

  public void init(DataStoreDescriptor config) throws InitializationException {
    _delegate.init(config);
  }

  public void releaseConnection(Connection c) {
    _delegate.releaseConnection(c);
    // Reported after the delegate's release, so the count is one lower whenever that release
    // actually decremented it.
    _monitor.handleConnectionReleased(getConnectionCount());
  }

  private final ConnectionPoolImpl _delegate;
  private final ConnectionMonitorImpl _monitor;
}
