/*
 * Stand-in for the commercial driver's pool manager (com.inet.pool), which no registry serves:
 * one pool of physical connections per data source, handed out as they are and closed by the
 * caller or by closeAll(). Only the members the project calls.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class PoolManager
{
  private static final PoolManager DEFAULT = new PoolManager();

  private final List<PooledConnection> _opened = new ArrayList<PooledConnection>();
  private int _inactiveTimeout;

  public static PoolManager getDefault()
  {
    return DEFAULT;
  }

  public int getInactiveTimeout()
  {
    return _inactiveTimeout;
  }

  public void setInactiveTimeout( int seconds )
  {
    _inactiveTimeout = seconds;
  }

  public synchronized Connection getConnection( ConnectionPoolDataSource ds ) throws SQLException
  {
    PooledConnection pc = ds.getPooledConnection();
    // Every call opens a new physical connection; unlike a pool, this stub never reuses one.
    _opened.add( pc );
    return pc.getConnection();
  }

  public synchronized void closeAll()
  {
    for ( PooledConnection pc : _opened )
    {
      try
      {
        pc.close();
      }
      catch ( SQLException e )
      {
        // already gone
      }
    }
    _opened.clear();
  }
}
