package blackboard.platform.monitor.log.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.impl.MonitorUtil;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Hooks into the java.util.logging system, and publishes messages as they become available.
 */
public class MonitoringHandler extends Handler
{

  /**
   * Map of verbosity levels
   */
  private final static Map<Level, LogService.Verbosity> VERBOSITY_MAP = new HashMap<Level, LogService.Verbosity>(10);

  /**
   * Static init.
   */
  static
  {
    // Levels not listed here, such as OFF or custom levels, map to null and are silently dropped
    // by publish.
    VERBOSITY_MAP.put(Level.WARNING, LogService.Verbosity.WARNING);
    VERBOSITY_MAP.put(Level.CONFIG, LogService.Verbosity.INFORMATION);
    VERBOSITY_MAP.put(Level.ALL, LogService.Verbosity.AUDIT);
    VERBOSITY_MAP.put(Level.FINE, LogService.Verbosity.DEBUG);
    VERBOSITY_MAP.put(Level.FINER, LogService.Verbosity.DEBUG);
    VERBOSITY_MAP.put(Level.FINEST, LogService.Verbosity.DEBUG);
    VERBOSITY_MAP.put(Level.INFO, LogService.Verbosity.INFORMATION);
    VERBOSITY_MAP.put(Level.SEVERE, LogService.Verbosity.ERROR);
  }

  /**
   * The monitor this handler represents.
   */
  private final LogMonitorImpl _monitor;

  /**
   * Blank constructor
   */
  public MonitoringHandler()
  {
    // Every instance registers a new monitor under the same "Java Server" name. getMonitor returns
    // whichever was registered first.
    _monitor = new LogMonitorImpl("Java Server", LogMonitorEventFilter.Type.Regex);
    MonitorUtil.initMonitor(_monitor, LogMonitorServiceFactory.getInstance());
  }

  /**
   * {@inheritDoc}
   */
  public void close()
    throws SecurityException
  {
    MonitorUtil.closeMonitor(_monitor, LogMonitorServiceFactory.getInstance());
  }

  /**
   * No-op since this handler buffers no output.
   */
  @Override
  public void flush()
  {
    // do nothing
  }

  public void publish(LogRecord record)
  {
    if (!_monitor.isMonitoring())
    {
      return;
    }
    // Only levels present in the map are forwarded. The raw message is sent without formatting
    // parameters or resource bundle.
    LogService.Verbosity v = getVerbosity(record);
    if (v != null)
    {
      _monitor.handleMessage(record.getMessage(), record.getThrown(), v);
    }
  }

  /**
   * Maps a java.util.logging level to a monitor verbosity level.
   */
  private LogService.Verbosity getVerbosity(LogRecord record)
  {
    return VERBOSITY_MAP.get(record.getLevel());
  }
}
