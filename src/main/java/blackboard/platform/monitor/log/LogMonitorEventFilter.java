package blackboard.platform.monitor.log;

import blackboard.platform.monitor.MonitorEventFilter;

/**
 * {@link LogMonitorListener}s can use these filters to specify which {@link LogMonitorEvent}s
 * they are interested in receiving.
 */
public interface LogMonitorEventFilter extends MonitorEventFilter<LogMonitorEvent>
{
  /**
   * Used to specify you want events from all threads.
   */
  public static final long ALL_THREADS = -1L;

  /**
   * Used to specify you want events from the current session only.
   */
  public static final long CURRENT_SESSION = 0L;

  /**
   * Log monitor event filters can support these types of filtering.
   */
  public static enum Type
  {
    /**
     * Specifies filtering by regular expression searching on the log message.
     */
    Regex,

    /**
     * Specifies filtering by the thread ID that the log message was produced under.  If you specify
     * 0, this has the special behavior of only listening to log events in the session that is
     * current when the filter is set.  If you specify -1, this has the special behavior of listening
     * to all threads.
     */
    Thread,

    /**
     * Specifies filtering by the user that was involved in the log message (may not always be
     * available).
     */
    User,

    /**
     * Specifies filtering by the verbosity level of the log message.
     */
    Verbosity
  }
}
