package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.util.PropertiesReader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of the core logging service interface.  This is the default
 * application LogService implementation, providing queued logging
 * to the configured log sinks.<br>
 * <br>
 *
 * Logs are defined in the Blackboard properties with keys of the form
 * <em>blackboard.service.log.param.logdef.&lt;logName&gt;.&lt;setting&gt;</em>;
 * the property <em>blackboard.service.log.param.defaultLog</em> names the
 * log used by the Log methods of this service. Further file logs can be
 * added at runtime with defineNewFileLog().<br>
 *
 * <h3> Details of Logging Behavior.</h3>
 *
 * <br>
 * Each <b>Log</b> has a "verbosity" level, and individual methods on the
 * <b>Log</b> have their own verbosity associated with them. Comparisons
 * between
 * <br>
 * the verbosity of the log and the verbosity associated with the method enable
 * or disable the content from appearing in the log.<br>
 * <br>
 * For example, a <em>DEBUG</em> log is most verbose, and will show up in log
 * after filtering only if the verbosity<br>
 * level included debug.<br>
 * <br>
 * Thus, we are guaranteed that a call to<br>
 * <br>
 * <em>getLog().logError("crap!!!");</em><br>
 * <br>
 * will always be logged if the verbosity is error, debug, information or
 * warning.<br>
 * <br>
 * Whereas a call to<br>
 * <br>
 * <em>getLog().logDebug("what was that value? ");</em><br>
 * <br>
 * will never appear in the log unless the verbosity includes debug.<br>
 */
public class BbLogServiceImpl implements LogService, Log
{

  // -------------------------------------------------------- //
  //           LogService implemented methods                 //
  // -------------------------------------------------------- //

  /**
   * Init the log service.  All logs are instantiated here from configuration
   * data, and the Log instance in this class incorporate these configured
   * logs in their behavior.
   *
   * @exception InitializationException is thrown if there are problems
   *              initializing the logs.
   */
  public void serviceInit(ConfigurationService configService) throws InitializationException
  {
    // A new map on each init, so logs from an earlier init are dropped, not merged.
    _logs = new Hashtable<String, Log>();

    // keys of the form
    // blackboard.service.log.param.logdef.X.logFile
    PropertiesReader reader = new PropertiesReader(configService.getBbProperties());

    // Each key found here is taken as a log name; only logs that define a logFile are registered.
    PropertiesReader logList = reader.listMatches("blackboard.service.log.param.logdef.*.logFile", true);

    for (Enumeration<?> i = logList.keys(); i.hasMoreElements();)
    {
      String nextLogName = (String) i.nextElement();

      // Collects every setting of this log, such as sinkClass, verbosity and copyToConsole.
      PropertiesReader nextLogDef = reader.listMatches("blackboard.service.log.param.logdef." + nextLogName + ".*",
          true);

      registerLog(nextLogName, nextLogDef, configService, null);
    }

    // Indicate which of the configured logs is the default.  If the
    // default isn't found, throw error.
    String defaultLogName = reader.getProperty("blackboard.service.log.param.defaultLog");
    // A missing property or a name with no matching log both leave this null, and init then fails.
    _defaultLog = _logs.get(defaultLogName);

    if (_defaultLog == null)
    {
      throw new InitializationException("Error in services config file.  "
          + "No default log defined for log service.");
    }
  }


  /**
   * Register a log from its definition in the configuration service, or
   * from a supplied definition.<br>
   * <br>
   * The definition holds the settings <em>sinkClass</em>, <em>logFile</em>,
   * <em>verbosity</em> and <em>copyToConsole</em>.<br>
   *
   * @param logName name of the log; must be unique to all the rest
   * @param logDef properties definition for log
   * @param configService the BbConfig service instance, handed to the
   *          new logger.
   * @param locale locale for the new logger; may be null.
   */
  private void registerLog(String logName, PropertiesReader logDef,
      ConfigurationService configService, BbLocale locale) throws InitializationException
  {
    // Create the specific log sink based on the configured class.
    String sinkClass = logDef.getProperty("sinkClass");
    LogSink sink = null;
    try
    {
      // Any failure, including a missing or null sinkClass or a class that is not a LogSink,
      // becomes an InitializationException.
      Class<?> sinkClazz = Class.forName(sinkClass);

      sink = (LogSink) sinkClazz.newInstance();
    }
    catch (Exception e)
    {
      throw new InitializationException("Error creating log sink for class: " + sinkClass, e);
    }

    // Wrapping order: the queue writes to the sink, RollableLogger wraps the queue, and
    // MonitoringLogger is outermost. The map holds the outermost wrapper.
    QueuedLogger logger = new QueuedLogger(logName, sink, logDef, configService, locale);

    FlushableLog log = new RollableLogger(logger);

    log = new MonitoringLogger(log);

    // A duplicate name replaces the earlier entry without closing it, and the log is put in the
    // map before it is opened.
    _logs.put(logName, log);
    // don't forget the open trigger
    log.open();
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
  public void serviceShutdown()
  {
    // Close logs first.
    Collection<Log> s = _logs.values();

    Log next = null;
    for (Iterator<Log> i = s.iterator(); i.hasNext();)
    {
      next = i.next();

      // Only FlushableLog entries get closed; all registered logs are of that type.
      if (next instanceof FlushableLog)
        ((FlushableLog) next).close();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void serviceStartup()
  {
    // noop.
  }

  /**
   * {@inheritDoc}
   */
  public void setDefaultLog(Log defaultLog)
  {
    // Not checked against _logs, so the default may be a log that shutdown never closes.
    _defaultLog = defaultLog;
  }

  /**
   * {@inheritDoc}
   */
  public Log getDefaultLog()
  {
    return _defaultLog;
  }

  /**
   * {@inheritDoc}
   */
  public Log getConfiguredLog(String logName)
  {
    // Returns null for an unknown name.
    return (Log) _logs.get(logName);
  }

  /**
   * {@inheritDoc}
   */
  public void defineNewFileLog(String logName, String logFilePath, LogService.Verbosity verbosity, boolean copyToConsole)
      throws BbServiceException
  {
    // Delegates without a locale.
    defineNewFileLog(logName, logFilePath, verbosity, null, copyToConsole);
  }

  /**
   * {@inheritDoc}
   */
  public void defineNewFileLog(String logName, String logFilePath, LogService.Verbosity verbosity, BbLocale locale,
      boolean copyToConsole) throws BbServiceException
  {
    PropertiesReader logDef = new PropertiesReader();

    logDef.setProperty("logFile", logFilePath);
    // verbosity must be non-null; it is stored as text and parsed back by the logger.
    logDef.setProperty("verbosity", verbosity.toExternalString());
    logDef.setProperty("copyToConsole", (copyToConsole ? "true" : "false"));
    logDef.setProperty("sinkClass", FileLogSinkImpl.class.getName());

    try
    {
      // Uses the global configuration service, not the one passed to serviceInit.
      registerLog(logName, logDef, ConfigurationServiceFactory.getInstance(), locale);
    }
    catch (InitializationException ex)
    {
      throw new BbServiceException(ex);
    }

  }

  // -------------------------------------------------------- //
  //                  Log implemented methods                  //
  // -------------------------------------------------------- //


  /**
   * {@inheritDoc}
   */
  public String getLogName()
  {
    // These Log methods need a default log, which exists only after serviceInit succeeds or
    // setDefaultLog is called.
    return _defaultLog.getLogName();
  }

  /**
   * {@inheritDoc}
   */
  public String getLogFileName()
  {
    return _defaultLog.getLogFileName();
  }

  /**
   * {@inheritDoc}
   */
  public void setVerbosityLevel(LogService.Verbosity verbosity)
  {
    _defaultLog.setVerbosityLevel(verbosity);
  }

  /**
   * {@inheritDoc}
   */
  public LogService.Verbosity getVerbosityLevel()
  {
    return _defaultLog.getVerbosityLevel();
  }

  /**
   * {@inheritDoc}
   */
  public void log(String strMessage, LogService.Verbosity verbosity)
  {
    _defaultLog.log(strMessage, verbosity);
  }

  /**
   * {@inheritDoc}
   */
  public void log(String strMessage, Throwable error, LogService.Verbosity eFlags)
  {
    _defaultLog.log(strMessage, error, eFlags);
  }

  /**
   * {@inheritDoc}
   */
  public void logFatal(String strMessage)
  {
    _defaultLog.logFatal(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logFatal(String strMessage, Throwable error)
  {
    _defaultLog.logFatal(strMessage, error);
  }

  /**
   * {@inheritDoc}
   */
  public void logAudit(String strMessage)
  {
    _defaultLog.logAudit(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logAudit(String strMessage, Throwable error)
  {
    _defaultLog.logAudit(strMessage, error);
  }

  /**
   * {@inheritDoc}
   */
  public void logError(String strMessage)
  {
    _defaultLog.logError(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logError(String strMessage, Throwable error)
  {
    _defaultLog.logError(strMessage, error);
  }

  /**
   * {@inheritDoc}
   */
  public void logWarning(String strMessage)
  {
    _defaultLog.logWarning(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logWarning(String strMessage, Throwable error)
  {
    _defaultLog.logWarning(strMessage, error);
  }

  /**
   * {@inheritDoc}
   */
  public void logInfo(String strMessage)
  {
    _defaultLog.logInfo(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logInfo(String strMessage, Throwable e)
  {
    _defaultLog.logInfo(strMessage, e);
  }

  /**
   * {@inheritDoc}
   */
  public void logDebug(String strMessage)
  {
    _defaultLog.logDebug(strMessage);
  }

  /**
   * {@inheritDoc}
   */
  public void logDebug(String strMessage, Throwable e)
  {
    _defaultLog.logDebug(strMessage, e);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(String strMessage, SQLWarning warnings) throws SQLException
  {
    _defaultLog.logSqlWarnings(strMessage, warnings);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(ResultSet results) throws SQLException
  {
    _defaultLog.logSqlWarnings(results);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(Connection con) throws SQLException
  {
    _defaultLog.logSqlWarnings(con);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(Connection con, Statement stmt, ResultSet results) throws SQLException
  {
    _defaultLog.logSqlWarnings(con, stmt, results);
  }

  /**
   * {@inheritDoc}
   */
  public void logSqlWarnings(Statement stmt) throws SQLException
  {
    _defaultLog.logSqlWarnings(stmt);
  }

  /**
   * {@inheritDoc}
   */
  public boolean isDebugEnabled()
  {
    return _defaultLog.isDebugEnabled();
  }

  // -------------------------------------------------------- //
  //       bb logging service implementation specific         //
  // -------------------------------------------------------- //
  private Map<String, Log> _logs;
  /**
   * Set by serviceInit from the defaultLog property, or replaced by setDefaultLog.
   */
  private Log _defaultLog;

}
