package blackboard.platform.monitor.log.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.impl.AbstractMonitor;
import blackboard.platform.monitor.log.LogMonitor;
import blackboard.platform.monitor.log.LogMonitorEvent;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Monitors log messages by a single log.
 */
public class LogMonitorImpl extends AbstractMonitor<LogMonitorEvent, LogMonitorListener>
    implements LogMonitor
{
  /**
   * Creates a new instance that associates loggers that are named with <code>logName</code> with
   * this monitor so that log events can be captured and distributed to monitor listeners.
   * 
   * @param logName
   *          the name of the log to associate with this monitor
   * @param supportedFilters
   *          the monitor event filter types supported by this monitor
   */
  public LogMonitorImpl(String logName, LogMonitorEventFilter.Type... supportedFilters)
  {
    _logName = logName;
    // The filter types are fixed at construction; the returned collection cannot be modified by
    // callers.
    _supportedFilters = Collections.unmodifiableCollection(Arrays.asList(supportedFilters));
    // The in-memory buffer is registered as the first listener, so this monitor records its own
    // messages for getBuffer.
    addMonitorListener(_buffer);
  }

  /**
   * @return the log buffer
   */
  public String getBuffer()
  {
    return _buffer.getBuffer().toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLogName()
  {
    return _logName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<LogMonitorEventFilter.Type> getSupportedFilters()
  {
    return _supportedFilters;
  }

  /**
   * Called by implementation specific wrappers around a logging medium so this monitor
   * can handle messages from those mediums.
   * @param message the message
   * @param t the error
   * @param verbosity the verbosity
   */
  public void handleMessage(String message, Throwable t, LogService.Verbosity verbosity)
  {
    // Returns early while the monitor is stopped, so no event object is built and nothing reaches
    // the buffer.
    if (!isMonitoring())
    {
      return;
    }
    getMonitorSupport().fireEvent(new LogMonitorEvent(this, message, t, verbosity));
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void fireEvent(LogMonitorEvent e, LogMonitorListener l)
  {
    // Dispatch depends only on whether an exception is present. Verbosity plays no part, so an
    // ERROR message without a throwable goes to messageLogged.
    if (e.getThrowable() == null)
    {
      l.messageLogged(e);
    }
    else
    {
      l.errorLogged(e);
    }
  }

  /**
   * The name of the log that is being monitored.
   */
  private String _logName = null;

  /**
   * The filter types supported by this monitor.
   */
  private final Collection<LogMonitorEventFilter.Type> _supportedFilters;
  
  /**
   * The log listener that records log messages in memory.
   */
  private final BufferedLogListener _buffer = new BufferedLogListener();
}
