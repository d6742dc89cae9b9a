package blackboard.platform.monitor.db;

import blackboard.platform.monitor.MonitorListener;

/**
 * Defines the events associated with the database connection.
 */
public interface ConnectionMonitorListener extends MonitorListener
{
  // Nothing to declare
}
