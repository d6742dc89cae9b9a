/*
 * Finds registered log monitors by the log name each one reports, scanning whatever
 * getRegisteredMonitors returns.
 */
package blackboard.platform.monitor.log.impl;

import blackboard.platform.monitor.impl.AbstractMonitorService;
import blackboard.platform.monitor.log.LogMonitor;
import blackboard.platform.monitor.log.LogMonitorService;

import java.util.LinkedList;
import java.util.List;

/**
 * Default {@link LogMonitorService} implementation that deals with log monitors.
 */
public class LogMonitorServiceImpl extends AbstractMonitorService<LogMonitor> implements LogMonitorService
{
  /**
   * {@inheritDoc}
   */
  public List<String> getSupportedLogNames()
  {
    // A fresh list is built on each call, in the order the monitors are returned, and duplicate
    // names are kept.
    List<String> logNames = new LinkedList<String>();
    for (LogMonitor lm : getRegisteredMonitors())
    {
      logNames.add(lm.getLogName());
    }
    return logNames;
  }

  /**
   * {@inheritDoc}
   */
  public LogMonitor getMonitor(String logName)
      throws IllegalArgumentException
  {
    for (LogMonitor lm : getRegisteredMonitors())
    {
      // The first matching monitor wins, and a null logName matches nothing.
      if (lm.getLogName().equals(logName))
      {
        return lm;
      }
    }
    throw new IllegalArgumentException("No log monitor defined for \"" + logName + "\" log!");
  }
}
