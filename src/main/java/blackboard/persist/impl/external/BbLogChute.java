/*
 * Routes Velocity engine log output into the platform's default log. init fetches that log once,
 * and isLevelEnabled and both log methods then translate between Velocity's integer levels and the
 * platform Verbosity through the private LogLevel enum. That enum pairs four Velocity levels with
 * four Verbosity values and has fallbacks for trace and FATAL.
 */
package blackboard.persist.impl.external;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogService.Verbosity;
import blackboard.platform.log.LogServiceFactory;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

/**
 * This implementation provides an adapter to redirect Velocity log messages to
 * Blackboard's logger.
 *
 */
public class BbLogChute implements LogChute
{
  /**
   * Stays null until init runs, so every other method needs init called first.
   */
  private Log _log = null;

  /**
   * @see org.apache.velocity.runtime.log.LogChute#init(org.apache.velocity.runtime.RuntimeServices)
   */
  public void init(RuntimeServices rs) throws Exception
  {
    _log = LogServiceFactory.getInstance().getDefaultLog();
  }

  /**
   * @see org.apache.velocity.runtime.log.LogChute#isLevelEnabled(int)
   */
  public boolean isLevelEnabled(int level)
  {
    Verbosity verbosity = _log.getVerbosityLevel();
    // The platform verbosity becomes a Velocity threshold. With verbosity WARNING the threshold is
    // WARN_ID, so WARN_ID and ERROR_ID messages pass and DEBUG_ID messages do not.
    if(LogLevel.fromVerbosity(verbosity).toLevel() <= level)
      return true;
    return false;
  }

  /**
   * @see org.apache.velocity.runtime.log.LogChute#log(int, java.lang.String)
   */
  public void log(int level, String msg)
  {
    // An unknown level other than trace makes fromLevel throw, so the message is not logged.
    _log.log(msg, LogLevel.fromLevel(level).toVerbosity());
  }

  /**
   * @see org.apache.velocity.runtime.log.LogChute#log(int, java.lang.String, java.lang.Throwable)
   */
  public void log(int level, String msg, Throwable t)
  {
    _log.log(msg, t, LogLevel.fromLevel(level).toVerbosity());
  }

  /**
   * Each constant pairs one Velocity level id with one Verbosity, and both lookups scan these
   * pairs in declaration order.
   */
  private enum LogLevel
  {
    Debug(LogChute.DEBUG_ID, Verbosity.DEBUG),
    Info(LogChute.INFO_ID, Verbosity.INFORMATION),
    Warning(LogChute.WARN_ID, Verbosity.WARNING),
    Error(LogChute.ERROR_ID, Verbosity.ERROR);

    private final int _level;
    private final Verbosity _verbosity;

    LogLevel(int level, Verbosity verbosity)
    {
      _level = level;
      _verbosity = verbosity;
    }

    public static LogLevel fromLevel(int level)
    {
      LogLevel logLevel = null;
      for(LogLevel tmp : values())
      {
        if(tmp.toLevel() == level)
        {
          logLevel = tmp;
          break;
        }
      }
      // Only a value matched by no constant reaches this branch.
      if(logLevel == null)
      {
        //The trace level (-1) is treated as debug.
        if(level == -1)
          logLevel = Debug;
        else
          throw new RuntimeException("");
      }
      return logLevel;
    }

    public static LogLevel fromVerbosity(Verbosity verbosity)
    {
      LogLevel logLevel = null;
      for(LogLevel tmp : values())
      {
        if(tmp.toVerbosity() == verbosity)
        {
          logLevel = tmp;
          break;
        }
      }
      // FATAL has no constant of its own, so it shares Error's threshold. Any other unmatched
      // verbosity throws.
      if(logLevel == null)
      {
        if(verbosity == Verbosity.FATAL)
          logLevel = Error;
        else
          throw new RuntimeException("");
      }
      return logLevel;
    }

    public int toLevel()
    {
      return _level;
    }

    public Verbosity toVerbosity()
    {
      return _verbosity;
    }
  }
}
