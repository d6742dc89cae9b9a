package blackboard.platform.monitor.db;

import blackboard.platform.monitor.MonitorEvent;

/**
 * Super class for all database monitor events.
 */
public class ConnectionMonitorEvent extends MonitorEvent<ConnectionMonitor>
                                    implements DatabaseInfo
{
  /**
   * Creates a connection monitor event.
   *
   * @param monitor the monitor
   */
  public ConnectionMonitorEvent(ConnectionMonitor monitor)
  {
    // Nothing about the database is copied here; every getter below reads the monitor live, so a
    // listener sees the usage current when it calls, not when the event was created.
    super(monitor);
  }

  /** @see blackboard.platform.monitor.db.DatabaseInfo#getConnectionUsage() */
  public int getConnectionUsage()               { return getMonitor().getConnectionUsage(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseHost() */
  public String getDatabaseHost()               { return getMonitor().getDatabaseHost(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseInstance() */
  public String getDatabaseInstance()           { return getMonitor().getDatabaseInstance(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseName() */
  public String getDatabaseName()               { return getMonitor().getDatabaseName(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getDatabaseUser() */
  public String getDatabaseUser()               { return getMonitor().getDatabaseUser(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getMinPoolSize() */
  public int getMinPoolSize()                   { return getMonitor().getMinPoolSize(); }
  /** @see blackboard.platform.monitor.db.DatabaseInfo#getMaxPoolSize() */
  public int getMaxPoolSize()                   { return getMonitor().getMaxPoolSize(); }

}
