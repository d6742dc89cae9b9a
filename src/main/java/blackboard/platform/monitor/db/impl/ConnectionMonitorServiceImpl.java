/*
 * Finds registered connection monitors by database name and builds lists of names or database info
 * from them. Each method walks the inherited getRegisteredMonitors(), which ConnectionMonitorImpl
 * fills by registering itself when constructed.
 */
package blackboard.platform.monitor.db.impl;

import blackboard.platform.monitor.db.ConnectionMonitor;
import blackboard.platform.monitor.db.ConnectionMonitorService;
import blackboard.platform.monitor.db.DatabaseInfo;
import blackboard.platform.monitor.impl.AbstractMonitorService;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation to collect {@link ConnectionMonitor}s.
 *
 */
public class ConnectionMonitorServiceImpl extends AbstractMonitorService<ConnectionMonitor>
                                          implements ConnectionMonitorService
{
  @Override
  public ConnectionMonitor getMonitor(String databaseName) throws IllegalArgumentException
  {
    for (ConnectionMonitor monitor : getRegisteredMonitors())
    {
      // The first monitor whose name matches is returned; a null databaseName never matches, so it
      // ends in the exception below.
      if (monitor.getDatabaseName().equals(databaseName))
      {
        return monitor;
      }
    }
    throw new IllegalArgumentException("No connection monitor defined for " +
                                       "\"" + databaseName + "\" database!");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getDatabaseNames()
  {
    // A new list is built on each call, so callers may change it without touching the registered
    // monitors.
    List<String> names = new LinkedList<String>();
    for (ConnectionMonitor monitor : getRegisteredMonitors())
    {
      names.add(monitor.getDatabaseName());
    }
    return names;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<DatabaseInfo> getDatabases()
  {
    List<DatabaseInfo> databases = new LinkedList<DatabaseInfo>();
    for (ConnectionMonitor monitor : getRegisteredMonitors())
    {
      // The monitor itself is added as its DatabaseInfo, so an entry reads the monitor's current
      // values when asked.
      databases.add(monitor);
    }
    return databases;
  }
}
