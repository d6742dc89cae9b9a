package blackboard.platform.monitor.log.impl;

import blackboard.persist.Id;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.monitor.log.LogMonitorEvent;
import blackboard.platform.monitor.log.LogMonitorEventFilter;

import java.util.regex.Pattern;

/**
 * Filters log events by verbosity, thread, user and message text.
 */
public class SimpleLogMonitorEventFilter implements LogMonitorEventFilter
{
  /**
   * @return the pattern used for matching log messages
   */
  public Pattern getPattern()
  {
    return _pattern;
  }

  /**
   * Sets the log message searching filter Pattern to the compiled version of the specified regular
   * expression.
   * 
   * @param regex
   *          a regular expression for matching log messages, can be null to skip text matching
   */
  public void setRegex(String regex)
  {
    // A malformed regex throws PatternSyntaxException, and the previous pattern is kept.
    setPattern((regex == null) ? null : Pattern.compile(regex));
  }

  /**
   * Sets the log message searching filter Pattern.
   * 
   * @param pattern
   *          a pattern for searching through log messages, can be null to skip text matching
   */
  public void setPattern(Pattern pattern)
  {
    _pattern = pattern;
  }

  /**
   * @return the verbosity filter
   */
  public LogService.Verbosity getVerbosity()
  {
    return _verbosity;
  }

  /**
   * Sets to the minimum verbosity level to accept.
   * 
   * @param verbosity
   *          the minimum verbosity to allow or null to skip verbosity based filtering
   */
  public void setVerbosity(LogService.Verbosity verbosity)
  {
    _verbosity = verbosity;
  }

  /**
   * @return the thread ID filter (as described by {@link LogMonitorEventFilter}, the interface
   *         used with this class)
   */
  public long getThreadId()
  {
    return _threadId;
  }

  /**
   * Sets the thread ID filter.  Specify ALL_THREADS if you wish to listen to events in all threads.
   * Specify CURRENT_SESSION as a special case of this filter that only receives events that are
   * in the same session that you are in now.
   * 
   * @param threadId
   *          the thread ID or -1 to allow all or 0 for current session only
   */
  public void setThreadId(long threadId)
  {
    _threadId = threadId;
    // If 0 was specified, then we cache the current session ID now
    _sessionId = ((threadId == CURRENT_SESSION) ? getContextSessionId() : -1);
  }

  /**
   * @return the user filter
   */
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * Sets the user filter.
   * 
   * @param userId
   *          the user whose events to accept
   */
  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  /**
   * @return the cached session ID from the time that the thread filter was applied
   */
  public int getSessionId()
  {
    return _sessionId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean accepts(LogMonitorEvent event)
  {
    // Check against the verbosity filter
    if (event.isFilterSupported(Type.Verbosity) && getVerbosity() != null
        && (event.getVerbosity() == null || !getVerbosity().implies(event.getVerbosity())))
    {
      return false;
    }

    // Check against the thread filter
    if (event.isFilterSupported(Type.Thread) && getThreadId() != ALL_THREADS)
    {
      // In CURRENT_SESSION mode the comparison is against the cached session ID, not the thread
      // ID.
      if (getThreadId() == CURRENT_SESSION)
      {
        if (getSessionId() != event.getSessionId())
        {
          return false;
        }
      }
      else if (getThreadId() != event.getThreadId())
      {
        return false;
      }
    }

    // Check against the user filter
    if (event.isFilterSupported(Type.User) && Id.isValid(getUserId())
        && (!Id.isValid(event.getUserId()) || !getUserId().equals(event.getUserId())))
    {
      return false;
    }

    // Check against the Regex filter
    if (event.isFilterSupported(Type.Regex) && getPattern() != null)
    {
      // When a pattern is set, an event with no text at all is rejected, and so is one whose only
      // text is an exception without a message.
      if (event.getMessage() == null && event.getThrowable() == null)
      {
        return false;
      }
      if (event.getMessage() == null && event.getThrowable() != null
          && event.getThrowable().getMessage() == null)
      {
        return false;
      }
      // The pattern is searched for anywhere in the text, not matched against the whole of it.
      // When both a message and an exception message exist, both must contain a match.
      if (event.getMessage() != null && !getPattern().matcher(event.getMessage()).find())
      {
        return false;
      }
      if (event.getThrowable() != null && event.getThrowable().getMessage() != null
          && !getPattern().matcher(event.getThrowable().getMessage()).find())
      {
        return false;
      }
    }

    return true;
  }

  /**
   * The pattern used for matching text in the log message.
   */
  private Pattern _pattern;

  /**
   * The minimum verbosity of selected events, may be null, which means do not filter by verbosity
   * level.
   */
  private LogService.Verbosity _verbosity;

  /**
   * The specified thread ID. The "current session" is represented by 0. All threads are represented
   * by -1 (the default).
   */
  private long _threadId = ALL_THREADS;

  /**
   * The session ID that will be filtered if "current session" is specified.
   */
  private int _sessionId = -1;

  /**
   * The user to filter the listener by. This field can be UNSET_ID.
   */
  private Id _userId = Id.UNSET_ID;

  /**
   * @return the session ID from the context
   * @exception IllegalStateException
   *              if no context is currently set
   */
  private int getContextSessionId()
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    if (cm.isContextSet())
    {
      return cm.getContext().getSession().getBbSessionId();
    }
    throw new IllegalStateException("No session could be found.  Thread filtering by session "
                                    + "requires a currently active session.");
  }
}
