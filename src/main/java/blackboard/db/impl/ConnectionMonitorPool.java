/*
 * Wraps another ConnectionPoolImpl so that connections held too long are reported. getConnection
 * and releaseConnection forward to the wrapped pool and add or remove an entry in an
 * identity-keyed map that records when and where each connection was taken. init must run before
 * use: it initializes the wrapped pool and starts a daemon thread that wakes every minute, copies
 * the map under its lock, and logs an error with the acquiring stack trace for each entry older
 * than the limit. The loop checks the closed flag only between sleeps.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.ConnectionPoolImpl;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ConnectionMonitorPool extends AbstractConnectionPool {

  public ConnectionMonitorPool(ConnectionPoolImpl pool,
                               long maxConnectionTime)
  {
    _pool = pool;
    _maxConnectionTime = maxConnectionTime;
    _log = LogServiceFactory.getInstance();
  }

  public void init(DataStoreDescriptor config) throws InitializationException {
    _pool.init(config);
    _monitorThread = new Thread(new Monitor(), "Connection Monitor");
    _monitorThread.setDaemon(true);
    _monitorThread.start();
  }

  public Connection getConnection() throws ConnectionNotAvailableException {
    Connection c = _pool.getConnection();
    // Counted only after the wrapped pool succeeds, so a failed acquire leaves both the count and
    // the map unchanged.
    incrementConnectionCount();

    synchronized(_map)
    {
      // The new ConnectionInfo captures the current time and the acquiring call stack, so a later
      // report shows where the connection was taken.
      _map.put(new ConnectionKey(c), new ConnectionInfo());
    }

    return c;
  }

  public void releaseConnection(Connection c) {
    _pool.releaseConnection(c);
    decrementConnectionCount();

    synchronized(_map)
    {
      // A fresh key matches the stored one because ConnectionKey compares by reference; releasing
      // a connection that was never tracked removes nothing.
      _map.remove(new ConnectionKey(c));
    }
  }

  public void close() {
    _pool.close();
    _closed = true;
  }

  /**
   * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
   */
  public static final long DEFAULT_MAX_CONNECTION_TIME = 5 * 60 * 1000;

  private class Monitor implements Runnable
  {
    public void run() {
      while(!_closed)
      {
        try
        {
          Thread.sleep(60 * 1000);

          Collection<ConnectionInfo> info = null;
          synchronized(_map)
          {
            // Copying under the lock lets the scan and the logging run without blocking
            // getConnection and releaseConnection.
            info = new ArrayList<ConnectionInfo>(_map.values());
          }

          long now = System.currentTimeMillis();
          for(ConnectionInfo ci : info)
          {
            // Example: acquired at 1000 ms and checked at 361000 ms gives 360000 ms held, which
            // exceeds the 300000 ms default and is logged; the connection is reported again on
            // every pass until it is released.
            long timeHeld = now - ci.getTimeAcquired();
            if(timeHeld > _maxConnectionTime)
            {
              _log.logError("A connection has been held for longer than "
                  + _maxConnectionTime + " ms (" + timeHeld + " ms).",
                  ci.getStackTrace());
            }
          }
        }
        catch (InterruptedException err)
        {
          // An interrupt is only logged, and the loop goes on until _closed is set.
          _log.logDebug(err.getMessage(), err);
        }
      }
    }
  }

  private final ConnectionPoolImpl _pool;
  private final long _maxConnectionTime;
  private final Map<ConnectionKey, ConnectionInfo> _map =
      new HashMap<ConnectionKey, ConnectionInfo>();
  private final Log _log;

  private Thread _monitorThread;
  private boolean _closed = false;

  /**
   * Keys by reference identity rather than by Connection.equals, so a map lookup matches only the
   * very same object.
   */
  private static class ConnectionKey
  {
    public ConnectionKey(Connection connection)
    {
      _connection = connection;
    }

    public boolean equals(Object o) {
      return (o instanceof ConnectionKey) &&
             (((ConnectionKey)o)._connection == _connection);
    }

    public int hashCode() {
      return System.identityHashCode(_connection);
    }

    private final Connection _connection;
  }

  private static class ConnectionInfo {
    public ConnectionInfo() {
      _stackTrace.fillInStackTrace();
    }

    public Throwable getStackTrace() { return _stackTrace; }

    public long getTimeAcquired() { return _timeAcquired; }

    private final long _timeAcquired = System.currentTimeMillis();
    /**
     * Never thrown; it only holds the stack of the thread that acquired the connection, for the
     * log entry.
     */
    private final Exception _stackTrace = new Exception();
  }

}
