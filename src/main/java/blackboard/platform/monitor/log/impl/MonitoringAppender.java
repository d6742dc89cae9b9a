package blackboard.platform.monitor.log.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.impl.MonitorUtil;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender that publishes logging events to a log monitor.
 */
public class MonitoringAppender extends AppenderSkeleton
{
  /**
   * Map of verbosity levels
   */
  private final static Map<Integer, LogService.Verbosity> VERBOSITY_MAP = new HashMap<Integer, LogService.Verbosity>(10);

  /**
   * Static init.
   */
  static
  {
    // Levels are keyed by their integer value. TRACE and ALL both map to AUDIT, and a level
    // missing from the map gives a null verbosity.
    VERBOSITY_MAP.put(Level.WARN_INT, LogService.Verbosity.WARNING);
    VERBOSITY_MAP.put(Level.INFO_INT, LogService.Verbosity.INFORMATION);
    VERBOSITY_MAP.put(Level.ALL_INT, LogService.Verbosity.AUDIT);
    VERBOSITY_MAP.put(Level.DEBUG_INT, LogService.Verbosity.DEBUG);
    VERBOSITY_MAP.put(Level.ERROR_INT, LogService.Verbosity.ERROR);
    VERBOSITY_MAP.put(Level.FATAL_INT, LogService.Verbosity.FATAL);
    VERBOSITY_MAP.put(Level.TRACE_INT, LogService.Verbosity.AUDIT);
  }

  /**
   * The name of the associated monitor.
   */
  private String _name;

  /**
   * The associated monitor.
   */
  private LogMonitorImpl _monitor;

  /**
   * Blank constructor as required.
   */
  public MonitoringAppender()
  {
    // The threshold is set to TRACE so that no level is dropped before append; any filtering
    // happens in the monitor listeners.
    setThreshold(Level.TRACE);
  }

  /**
   * Sets the name of the monitor this appender creates.
   *
   * @param name
   *          the name of the monitor
   */
  public void setMonitorName(String name)
  {
    // This must be set before activateOptions, because the monitor is created with whatever name
    // is held at that point.
    _name = name;
  }

  @Override
  public void activateOptions()
  {
    super.activateOptions();
    // Guarded so that calling activateOptions again does not create and register a second monitor.
    if (_monitor == null)
    {
      _monitor = new LogMonitorImpl(_name, LogMonitorEventFilter.Type.Regex);
      MonitorUtil.initMonitor(_monitor, LogMonitorServiceFactory.getInstance());
    }
  }

  /**
   * {@inheritDoc}
   */
  protected void append(LoggingEvent event)
  {
    // Don't bother if we're not monitoring logs
    if (_monitor == null || (event == null) || !_monitor.isMonitoring())
    {
      return;
    }

    // Get the event data
    String m = String.valueOf(event.getMessage());
    // Log4j stores the exception as ThrowableInformation; without one, the event is dispatched as
    // a plain message.
    Throwable t = event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable();
    LogService.Verbosity v = getVerbosity(event);

    // Fire the new event
    _monitor.handleMessage(m, t, v);
  }

  /**
   * Maps a log4j level to a monitor verbosity level.
   */
  private LogService.Verbosity getVerbosity(LoggingEvent event)
  {
    return VERBOSITY_MAP.get(Integer.valueOf(event.getLevel().toInt()));
  }

  /**
   * {@inheritDoc}
   */
  public void close()
  {
    if (_monitor != null)
    {
      // The monitor is deregistered, but the reference is kept, so a later activateOptions will
      // not re-create it.
      MonitorUtil.closeMonitor(_monitor, LogMonitorServiceFactory.getInstance());
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean requiresLayout()
  {
    return true;
  }
}
