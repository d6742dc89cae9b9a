/*
 * Adapts one connection manager to the JDBC DataSource interface: each getConnection call wraps
 * the manager in a fresh connection wrapper.
 */
package blackboard.db.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * DataSource over one ConnectionManager (handed out by ConnectionManagerObjectFactory): closing a
 * connection gives it back to the manager.
 */
public class ConnectionManagerDataSource extends BaseDataSource
{
  private final ConnectionManager _connMgr;

  public ConnectionManagerDataSource(ConnectionManager connMgr)
  {
    _connMgr = connMgr;
  }

  public Connection getConnection() throws SQLException
  {
    try
    {
      // A new wrapper is built on every call, and no connection is kept here.
      return new BaseDataSource.ConnectionWrapper(_connMgr);
    }
    catch (ConnectionNotAvailableException cnae)
    {
      // The manager's unavailability becomes an SQLException that keeps the original as its cause.
      throw (SQLException) new SQLException(cnae.getMessage()).initCause(cnae);
    }
  }

  /**
   * Nothing is exposed for unwrapping: no interface counts as wrapped.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return false;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    return null;
  }
}
