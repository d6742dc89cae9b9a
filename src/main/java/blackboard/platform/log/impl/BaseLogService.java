package blackboard.platform.log.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Base class for LogService instances.  Handles implementation of the Log
 * interface by delegating to a default Log.
 */
public abstract class BaseLogService implements LogService
{

  /**
   * Contract:
   * <ul>
   * <li>This log service uses a default logging interface, which can be
   * replaced via setDefaultLog().  The default log is used for
   * methods on this interface which aren't associated with a separately
   * described log (such as log(String, Verbosity)).</li>
   * <li>All other (non-log) methods will have their functionality
   * defined by the implementations which extend this one, specifically
   * for that service implementation.</li>
   * </ul>
   * @param bootstrapLog the log to be used when this log service instance is first
   *                     created.
   */
  public BaseLogService(Log bootstrapLog)
  {
    // Calls an overridable method from the constructor, so a subclass override runs before the
    // subclass's own fields are set.
    setDefaultLog(bootstrapLog);
  }


  /**
   * Sets a new default log for this log service.<br>
   *
   * If a log service is created on demand (say, through logging service
   * access) before properties have been set, then we'll have a default log
   * which reflects the hard-coded (internal) verbosity and file.<br>
   *
   * Later, when the logging service is started in a proper OSGi or legacy
   * proxy context, we may wish to reset the default log, typically so it can
   * read in its default log path from properties files.<br>
   *
   * As configuration normally sorts itself out at service creation time, this
   * method would not normally be used by non-administrative code.<br>
   *
   * @param defaultLog new default log to set
   */
  public void setDefaultLog(Log defaultLog)
  {
    // The Log methods below read this field on every call, so a new default takes effect straight
    // away. A null here makes them throw NullPointerException.
    _defaultLog = defaultLog;
  }

  /**
   * Returns the default log for this log service.
   */
  public Log getDefaultLog()
  {
    return _defaultLog;
  }

  /**
   * {@inheritDoc}
   */
  public Class<?> getServiceInterface()
  {
    return LogService.class;
  }

  /**
   * {@inheritDoc}
   */
  public String getLogFileName()
  {
    // This method and those below forward to whatever getDefaultLog() returns at call time, so a
    // subclass that overrides getDefaultLog() redirects all logging.
    return getDefaultLog().getLogFileName();
  }

  /**
   * {@inheritDoc}
   */
  public String getLogName()
  {
    return getDefaultLog().getLogName();
  }

  /**
   * {@inheritDoc}
   */
  public LogService.Verbosity getVerbosityLevel()
  {
    return getDefaultLog().getVerbosityLevel();
  }

  /**
   * {@inheritDoc}
   */
  public void log(String strMessage, Throwable error, LogService.Verbosity eFlags)
  {
    getDefaultLog().log(strMessage, error, eFlags);
  }

  /**
   * {@inheritDoc}
   */
  public void log(String strMessage, LogService.Verbosity eFlags)
  {
    getDefaultLog().log(strMessage, eFlags);
  }

  /**
   * {@inheritDoc}
   */
  public void logDebug(String strMessage, Throwable e)
  {
    getDefaultLog().logDebug(strMessage, e);
  }

  /**
   * {@inheritDoc}
   */
  public void logDebug(String strMessage)
  {
    getDefaultLog().logDebug(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logError(String strMessage, Throwable error)
  {
    getDefaultLog().logError(strMessage, error);
  }

  /**
   * {@inheritDoc}
   */
  public void logError(String strMessage)
  {
    getDefaultLog().logError(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logFatal(String strMessage, Throwable error)
  {
    getDefaultLog().logFatal(strMessage, error);
  }

  /**
   * {@inheritDoc}
   */
  public void logFatal(String strMessage)
  {
    getDefaultLog().logFatal(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logAudit(String strMessage, Throwable e)
  {
    getDefaultLog().logAudit(strMessage, e);
  }

  /**
   * {@inheritDoc}
   */
  public void logAudit(String strMessage)
  {
    getDefaultLog().logAudit(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logInfo(String strMessage, Throwable e)
  {
    getDefaultLog().logInfo(strMessage, e);
  }

  /**
   * {@inheritDoc}
   */
  public void logInfo(String strMessage)
  {
    getDefaultLog().logInfo(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(Connection con, Statement stmt, ResultSet results) throws SQLException
  {
    getDefaultLog().logSqlWarnings(con, stmt, results);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(Connection con) throws SQLException
  {
    getDefaultLog().logSqlWarnings(con);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(ResultSet results) throws SQLException
  {
    getDefaultLog().logSqlWarnings(results);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(Statement stmt) throws SQLException
  {
    getDefaultLog().logSqlWarnings(stmt);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(String strMessage, SQLWarning warnings) throws SQLException
  {
    getDefaultLog().logSqlWarnings(strMessage, warnings);
  }

  /**
   * {@inheritDoc}
   */
  public void logWarning(String strMessage, Throwable error)
  {
    getDefaultLog().logWarning(strMessage, error);
  }

  /**
   * {@inheritDoc}
   */
  public void logWarning(String strMessage)
  {
    getDefaultLog().logWarning(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void setVerbosityLevel(LogService.Verbosity eFlags)
  {
    // Changes the shared default log, so every user of that log is affected, not just this
    // service.
    getDefaultLog().setVerbosityLevel(eFlags);
  }

  /**
   * {@inheritDoc}
   */
  public boolean isDebugEnabled()
  {
    return getDefaultLog().isDebugEnabled();
  }

  /**
   * Holds whatever setDefaultLog() last received, starting with the bootstrap log.
   */
  private Log _defaultLog;




}
