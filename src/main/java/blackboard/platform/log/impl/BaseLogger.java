package blackboard.platform.log.impl;

import blackboard.platform.log.LogService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Base logger.
 * Handles generic contract details internal to the single-threaded logger
 * (and represents the defaults for implementations).
 *
 * NOTE: As a general rule, do not modify this class without very good
 *        reason -- changing this class will affect all underlying classes.
 *
 * Note; to extend this class, put all custom functionality in the custom
 * class's methods, where possible, use overloaded methods and constructors
 * for write behavior. Stream and resource ops must be put in their own
 * custom methods whilst reading class initialization details from either
 * the PropertiesReader (which is time-consuming but provides a generic
 * interface), or in the Log super constructor (which is fast but only
 * allows for a very limited parameter set, usually for simple cases
 * where you don't mind hardcoding/having user add parameters to some
 * implementation specific config file).
 */
public abstract class BaseLogger implements FlushableLog
{

  /**
   * Write a message to the log. Verbosity filtering has already been done
   * by the caller.
   *
   * @param message comment string to add to the log. Never null.
   */
  protected abstract void doLogMessage(String message);

  /**
   * Write a message to the log along with an Throwable. Verbosity filtering
   * has already been done by the caller.
   *
   * @param message comment string to add to the log. Never null.
   * @param error an Throwable which will be associated with the log.
   *        If the underlying implementation doesn't support exceptions,
   *        then the exception traces are logged as regular error logs.
   */
  protected abstract void doLogMessage(String message, Throwable error);

  // The internal name and reference for the log
  public String _name;

  /**
   * Constructor.
   * Verbosity is LogService.Verbosity.DEFAULT.
   */
  public BaseLogger(String logName)
  {
    // DEFAULT is DEBUG, so this constructor logs every level.
    this(logName, LogService.Verbosity.DEFAULT);
  }

  /**
   * Constructor.
   *
   * @param verbosityLevel the maximum verbosity level that will be logged, relative
   *                        to incoming messages and their associated flags
   */
  public BaseLogger(String logName, LogService.Verbosity verbosityLevel)
  {
    _name = logName;
    // A null verbosity is not checked here; the first log call would then throw
    // NullPointerException.
    _verbosity = verbosityLevel;
  }

  /**
   * Set the verbosity level of the log. At the lowest verbosity level, only
   * fatal and audit messages will be logged. At the highest level, all log
   * methods calls may be logged.
   *
   * By setting a higher verbosity level, more possible method
   * logging content appears in the Blackboard Log.
   *
   * @param level only messages with a log level less than or equal to the
   *        passed value are logged to the log. Must be non-null.
   */
  public final void setVerbosityLevel(LogService.Verbosity level)
  {
    _verbosity = level;
  }

  /**
   * Accessor for verbosity level set on the logger.
   */
  public final LogService.Verbosity getVerbosityLevel()
  {
    return _verbosity;
  }

  /**
   * Accessor for name of logger.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Mutator for name of logger
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Get the name of the log file.
   *
   * @return the path for the current log file.  default is empty string.
   */
  public String getLogFileName()
  {
    return _logFile;
  }

  /**
   * Mutator for log file
   */
  public void setLogFileName(String logFileName)
  {
    _logFile = logFileName;
  }

  /**
   * {@inheritDoc}
   */
  public String getLogName()
  {
    return _name;
  }

  /**
   * {@inheritDoc}
   */
  public final void log(String strMessage, Throwable e, LogService.Verbosity eFlags)
  {
    // Messages are dropped here unless the log's level implies the message's level. The final
    // level methods all route through this check.
    if (_verbosity.implies(eFlags))
    {
      doLogMessage(strMessage, e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public final void log(String strMessage, LogService.Verbosity eFlags)
  {
    if (_verbosity.implies(eFlags))
    {
      doLogMessage(strMessage);
    }
  }

  /**
   * {@inheritDoc}
   */
  public final void logInfo(String strMessage)
  {
    // Just forward this onto the generic log method.
    this.log(strMessage, LogService.Verbosity.INFORMATION);
  }

  /**
   * {@inheritDoc}
   */
  public final void logInfo(String strMessage, Throwable e)
  {
    // Each level method is final, so subclasses can change only how messages are written, not
    // which ones pass.
    this.log(strMessage, e, LogService.Verbosity.INFORMATION);
  }

  /**
   * {@inheritDoc}
   */
  public final void logDebug(String strMessage)
  {
    this.log(strMessage, LogService.Verbosity.DEBUG);
  }

  /**
   * {@inheritDoc}
   */
  public final void logDebug(String strMessage, Throwable e)
  {
    this.log(strMessage, e, LogService.Verbosity.DEBUG);
  }

  /**
   * {@inheritDoc}
   */
  public final void logAudit(String strMessage)
  {
    this.log(strMessage, LogService.Verbosity.AUDIT);
  }

  /**
   * {@inheritDoc}
   */
  public final void logAudit(String strMessage, Throwable e)
  {
    this.log(strMessage, e, LogService.Verbosity.AUDIT);
  }

  /**
   * {@inheritDoc}
   */
  public final void logFatal(String strMessage)
  {
    this.log(strMessage, LogService.Verbosity.FATAL);
  }

  /**
   * {@inheritDoc}
   */
  public final void logFatal(String strMessage, Throwable e)
  {
    this.log(strMessage, e, LogService.Verbosity.FATAL);
  }

  /**
   * {@inheritDoc}
   */
  public final void logError(String strMessage)
  {
    this.log(strMessage, LogService.Verbosity.ERROR);
  }

  /**
   * {@inheritDoc}
   */
  public final void logError(String strMessage, Throwable e)
  {
    this.log(strMessage, e, LogService.Verbosity.ERROR);
  }

  /**
   * {@inheritDoc}
   */
  public final void logWarning(String strMessage)
  {
    this.log(strMessage, LogService.Verbosity.WARNING);
  }

  /**
   * {@inheritDoc}
   */
  public final void logWarning(String strMessage, Throwable e)
  {
    this.log(strMessage, e, LogService.Verbosity.WARNING);
  }

  /**
   * {@inheritDoc}
   */
  public final void logSqlWarnings(String strMessage, SQLWarning warnings)
  {
    // Nothing to log without warnings.
    if (warnings == null)
      return;

    // :--------------------------------------------------------------------- :
    // : Log the given warning and every warning chained to it.               :
    // :--------------------------------------------------------------------- :
    do
    {
      // Each warning in the chain is logged at WARNING level, so a log set to ERROR or FATAL drops
      // them all. The chain is still walked to its end.
      log(strMessage, warnings, LogService.Verbosity.WARNING);
      warnings = warnings.getNextWarning();
    } while (warnings != null);
  }

  /**
   * Log all warnings on a given result set. If there are any warnings found,
   * clear them.
   */
  public final void logSqlWarnings(ResultSet results) throws SQLException
  {
    if (results != null)
    {
      SQLWarning warnings = results.getWarnings();
      if ( warnings != null)
      {
        logSqlWarnings("WARNING from ResultSet", warnings);
        // Warnings are cleared only when some existed, so the same warnings are not logged twice
        // on a later call.
        results.clearWarnings();
      }
    }
  }

  /**
   * Log all warnings on a given connection. If there are any warnings found,
   * clear them.
   */
  public final void logSqlWarnings(Connection con) throws SQLException
  {
    if (con != null)
    {
      SQLWarning warnings = con.getWarnings();
      if ( warnings != null)
      {
        logSqlWarnings("WARNING from Connection", warnings);
        con.clearWarnings();
      }
    }
  }


  /**
   * Convenience method; log all warnings on the given connection, statement,
   * and result set, and clear all warnings found on each resource.
   */
public final void logSqlWarnings(Connection con, Statement stmt, ResultSet results) throws SQLException
  {
    // Each resource is checked on its own, and any of them may be null.
    this.logSqlWarnings(con);
    this.logSqlWarnings(stmt);
    this.logSqlWarnings(results);
  }


  /**
   * Convenience method; log all warnings on a given statement.
   * If there are any warnings found,
   * clear them.
   */
  public final void logSqlWarnings(Statement stmt) throws SQLException
  {
    // :------------------------------------------------------------------- :
    // : Nothing to do without a statement.                                 :
    // :------------------------------------------------------------------- :
    if (stmt != null)
    {
      SQLWarning warnings = stmt.getWarnings();
      if ( warnings != null)
      {
        logSqlWarnings("WARNING from Statement", warnings);
        stmt.clearWarnings();
      }
    }
  }


  /**
   * {@inheritDoc}
   */
  public boolean isDebugEnabled()
  {
    // For this log, we'll consider debug enabled so long as its verbosity
    // level implies debug (by definition).
    return _verbosity.implies(LogService.Verbosity.DEBUG);
  }

  // -------------------------------------------------------- //
  //   internals                                              //
  // -------------------------------------------------------- //

  // The output file; no file if it is the empty string.
  public String _logFile = "";

  // Sets which levels of error messages are written to the log; e.g.,
  // for FATAL, only FATAL messages will be logged; for DEBUG,
  // all messages will be logged. The initial verbosity level is set in the
  // ctor.
  public LogService.Verbosity _verbosity;


}
