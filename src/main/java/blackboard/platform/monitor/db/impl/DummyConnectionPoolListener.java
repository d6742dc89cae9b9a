/*
 * Prints each pool acquire and release event to standard output, using the monitor's toString,
 * which for ConnectionMonitorImpl is the database summary with current usage and min/max pool
 * sizes.
 */
package blackboard.platform.monitor.db.impl;

import blackboard.platform.monitor.db.ConnectionMonitorEvent;
import blackboard.platform.monitor.db.ConnectionPoolListener;

/**
 * Simple listener implementation to log received events on the console.
 *
 */
public class DummyConnectionPoolListener implements ConnectionPoolListener
{
  public void connectionAcquired(ConnectionMonitorEvent event)
  {
    System.out.println("[RVD] Connection acquired: " + event.getMonitor());
  }

  public void connectionReleased(ConnectionMonitorEvent event)
  {
    System.out.println("[RVD] Connection released: " + event.getMonitor());
  }
}
