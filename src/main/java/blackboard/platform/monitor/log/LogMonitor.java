package blackboard.platform.monitor.log;

import blackboard.platform.monitor.Monitor;

import java.util.Collection;

/**
 * Monitors logged messages.
 */
public interface LogMonitor extends Monitor<LogMonitorListener>
{
  /**
   * @return the log name
   */
  public String getLogName();

  /**
   * @return the supported filters.
   */
  public Collection<LogMonitorEventFilter.Type> getSupportedFilters();
}
