package blackboard.platform.monitor.db.impl;

import blackboard.platform.monitor.db.ConnectionMonitor;
import blackboard.platform.monitor.db.ConnectionMonitorEvent;
import blackboard.platform.monitor.db.ConnectionMonitorListener;
import blackboard.platform.monitor.db.ConnectionMonitorServiceFactory;
import blackboard.platform.monitor.db.ConnectionPoolListener;
import blackboard.platform.monitor.db.DatabaseInfo;
import blackboard.platform.monitor.db.SQLExecutionEvent;
import blackboard.platform.monitor.db.SQLExecutionListener;
import blackboard.platform.monitor.impl.AbstractMonitor;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;

/**
 * Implementation to monitor a particular database.
 */
public class ConnectionMonitorImpl extends AbstractMonitor<ConnectionMonitorEvent, ConnectionMonitorListener>
                                   implements ConnectionMonitor
{
  /**
   * Creates the monitor instance.
   *
   * @param currentPoolSize  the current pool size
   * @param minPoolSize      the minimal pool size
   * @param maxPoolSize      the maximal pool size
   * @param databaseHost     the database host
   * @param databaseInstance the database instance
   * @param databaseName     the database name
   * @param databaseUser     the database user
   */
  public ConnectionMonitorImpl(int currentPoolSize, int minPoolSize, int maxPoolSize,
                               String databaseHost, String databaseInstance,
                               String databaseName, String databaseUser)
  {
    _database = new DatabaseInfoImpl(currentPoolSize, minPoolSize, maxPoolSize,
                                     databaseHost, databaseInstance,
                                     databaseName, databaseUser);
    // register the monitor
    ConnectionMonitorServiceImpl cms = (ConnectionMonitorServiceImpl) ConnectionMonitorServiceFactory.getInstance();
    // Every new monitor registers itself during construction, so "this" escapes before any
    // subclass constructor runs. The cast assumes the factory always hands out
    // ConnectionMonitorServiceImpl, which it does.
    cms.addMonitor(this);
  }

  @Override
  public String toString()
  {
    return _database.toString();
  }

  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseName() */
  public String getDatabaseName()
  {
    return _database.getDatabaseName();
  }

  /** Returns the database object of this monitor. */
  public DatabaseInfo getDatabase()
  {
    return _database;
  }

  /**
   * Fires a connection pool acquired event.
   *
   * @param connectionCount the currently used connections in the pool
   */
  public void handleConnectionAcquired(int connectionCount)
  {
    // The usage is stored even when monitoring is off, so getConnectionUsage stays current
    // regardless of listeners.
    _database.setConnectionUsage(connectionCount);
    if (!isMonitoring())
    {
      return;
    }
    Collection<ConnectionMonitorListener> listeners = getConnectionPoolListeners();
    if (!listeners.isEmpty())
    {
      // Only ConnectionPoolListeners are passed, which keeps the cast in fireEvent valid for this
      // event type.
      getMonitorSupport().fireEvent(new ConnectionPoolAcquiredEvent(this), listeners);
    }
  }

  /**
   * Fires a connection pool released event.
   *
   * @param connectionCount the currently used connections in the pool
   */
  public void handleConnectionReleased(int connectionCount)
  {
    // As on acquire, the count is recorded before the monitoring check so it is never stale.
    _database.setConnectionUsage(connectionCount);
    if (!isMonitoring())
    {
      return;
    }
    Collection<ConnectionMonitorListener> listeners = getConnectionPoolListeners();
    if (!listeners.isEmpty())
    {
      getMonitorSupport().fireEvent(new ConnectionPoolReleasedEvent(this), listeners);
    }
  }

  /**
   * Fires a SQL execution event.
   *
   * @param stmt   the SQL statement to execute
   * @param ms     the duration in ms needed for execution
   * @param ex     the SQL exception if it occurred, otherwise {@code null} is expected
   */
  public void handleSQLExecuted(String stmt, long ms, SQLException ex)
  {
    // Unlike the pool handlers there is no state to update, so nothing happens at all while
    // monitoring is off.
    if (!isMonitoring())
    {
      return;
    }
    Collection<ConnectionMonitorListener> listeners = getSQLExecutionListeners();
    if (!listeners.isEmpty())
    {
      // A null ex marks success; fireEvent relies on that to pick the listener method.
      getMonitorSupport().fireEvent(new SQLExecutionEvent(this, stmt, ms, ex), listeners);
    }
  }

  @Override
  public void fireEvent(ConnectionMonitorEvent event, ConnectionMonitorListener listener)
  {
    // Callers must pair each event type with the matching listener interface; a mismatched
    // listener throws ClassCastException. Any other event type is silently ignored.
    if (event instanceof ConnectionPoolAcquiredEvent)
    {
      ((ConnectionPoolListener)listener).connectionAcquired(event);
    }
    else if (event instanceof ConnectionPoolReleasedEvent)
    {
      ((ConnectionPoolListener)listener).connectionReleased(event);
    }
    else if (event instanceof SQLExecutionEvent)
    {
      SQLExecutionEvent sqlEvent = (SQLExecutionEvent)event;
      // Success versus failure is decided only by the presence of an error, not by elapsed time.
      if (sqlEvent.getError() == null)
      {
        ((SQLExecutionListener)listener).sqlExecuted(sqlEvent);
      }
      else
      {
        ((SQLExecutionListener)listener).sqlErrorOccurred(sqlEvent);
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /** @see blackboard.platform.monitor.db.DatabaseInfo#getConnectionUsage() */
  public int getConnectionUsage()               {  return _database.getConnectionUsage(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseHost() */
  public String getDatabaseHost()               {  return _database.getDatabaseHost(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseInstance() */
  public String getDatabaseInstance()           {  return _database.getDatabaseInstance(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseUser() */
  public String getDatabaseUser()               {  return _database.getDatabaseUser(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getMinPoolSize() */
  public int getMinPoolSize()                   {  return _database.getMinPoolSize(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getMaxPoolSize() */
  public int getMaxPoolSize()                   {  return _database.getMaxPoolSize(); }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Provides the current connection pool listeners, as registered at this monitor instance.
   *
   * @return set of pool listeners; may be empty
   */
  private Collection<ConnectionMonitorListener> getConnectionPoolListeners()
  {
    // A fresh set is built on every call, so listeners added or removed during firing do not
    // affect this dispatch. A listener implementing both interfaces appears in both sets.
    Collection<ConnectionMonitorListener> listeners = new HashSet<ConnectionMonitorListener>();
    for (ConnectionMonitorListener listener : getMonitorSupport().getListeners())
    {
      if (listener instanceof ConnectionPoolListener)
      {
        listeners.add(listener);
      }
    }
    return listeners;
  }

  /**
   * Collects the SQL execution listeners as registered at this monitor instance.
   *
   * @return set of SQL execution listeners; may be empty
   */
  private Collection<ConnectionMonitorListener> getSQLExecutionListeners()
  {
    // Same filtering as for pool listeners, but by SQLExecutionListener.
    Collection<ConnectionMonitorListener> listeners = new HashSet<ConnectionMonitorListener>();
    for (ConnectionMonitorListener listener : getMonitorSupport().getListeners())
    {
      if (listener instanceof SQLExecutionListener)
      {
        listeners.add(listener);
      }
    }
    return listeners;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /** Information about the monitored database. */
  private DatabaseInfoImpl _database = null;


  /**
   * Event internal class showing what happened.
   */
  private static class ConnectionPoolAcquiredEvent extends ConnectionMonitorEvent
  {
    public ConnectionPoolAcquiredEvent(ConnectionMonitor monitor) { super(monitor); }
  }

  /**
   * Event internal class showing what happened.
   */
  private static class ConnectionPoolReleasedEvent extends ConnectionMonitorEvent
  {
    public ConnectionPoolReleasedEvent(ConnectionMonitor monitor) { super(monitor); }
  }

}
