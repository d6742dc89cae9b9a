package blackboard.platform.monitor.log;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.MonitorEvent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Encapsulates data about log messages.
 */
public class LogMonitorEvent extends MonitorEvent<LogMonitor>
{
  /**
   * Creates a new instance for a specific monitor, message, and verbosity level.
   * 
   * @param monitor
   *          the monitor of the originating log
   * @param message
   *          the log message
   * @param verbosity
   *          the verbosity level
   */
  public LogMonitorEvent(LogMonitor monitor, String message, LogService.Verbosity verbosity)
  {
    // Delegates with a null exception, so listeners dispatched by LogMonitorImpl receive this
    // event through messageLogged rather than errorLogged.
    this(monitor, message, null, verbosity);
  }

  /**
   * Creates a new instance for a specific monitor, message, exception, and verbosity level.
   * 
   * @param monitor
   *          the monitor that fired the event.
   * @param message
   *          the log message
   * @param t
   *          the associated exception
   * @param verbosity
   *          the verbosity level
   */
  public LogMonitorEvent(LogMonitor monitor, String message, Throwable t, LogService.Verbosity verbosity)
  {
    super(monitor);
    _message = message;
    _throwable = t;
    _verbosity = verbosity;
  }

  /**
   * Asks the originating monitor, so a filter skips every criterion that this monitor does not
   * declare, even when the filter has a value set for it.
   */
  public boolean isFilterSupported(LogMonitorEventFilter.Type type)
  {
    return getMonitor().getSupportedFilters().contains(type);
  }

  /**
   * @return the log message
   */
  public String getMessage()
  {
    return _message;
  }

  /**
   * @return the associated exception
   */
  public Throwable getThrowable()
  {
    return _throwable;
  }

  /**
   * @return the verbosity level.
   */
  public LogService.Verbosity getVerbosity()
  {
    return _verbosity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    pw.print("LogMonitorEvent: ");
    pw.println(getMessage());
    // Timestamp, user, session and thread come from the MonitorEvent base class, not from the
    // constructor arguments.
    pw.println("\tTimestamp: " + getTimestamp());
    pw.println("\tUserName: " + getUserName());
    pw.println("\tSession ID: " + getSessionId());
    pw.println("\tThread ID: " + getThreadId());
    // The stack trace is appended only when an exception was attached; a plain message event
    // prints just the header lines.
    if (getThrowable() != null)
    {
      getThrowable().printStackTrace(pw);
    }
    pw.flush();
    pw.close();
    return sw.toString();
  }

  /**
   * The log message, may be null.
   */
  private final String _message;

  /**
   * The associated exception, may be null.
   */
  private final Throwable _throwable;

  /**
   * The verbosity level.
   */
  private final LogService.Verbosity _verbosity;
}
