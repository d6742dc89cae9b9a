/*
 * Forwards every LogService call to a target chosen on each call: a shared SystemLogService until
 * the platform reports LogService as initialized, then the instance from LogServiceFactory, which
 * is cached in _delegate and used from then on. Logging, configuration and lifecycle calls all
 * follow this rule, so code can hold and use the proxy before the real service exists.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * As a mechanism for avoiding a system initialization dependency with logs, this class is a proxy for the 
 * actual {@link LogService} implementation. It allows logging to be used during system init.
 * 
 */
public class LogServiceProxy implements LogService
{
    /**
     * Static, so one fallback instance is shared by every proxy.
     */
    private static final LogService SYSTEM_LOG = new SystemLogService();
    /**
     * Null until the first call made after LogService is initialized; once set it is never cleared
     * or checked again.
     */
    private LogService _delegate;
    
    private LogService getLogService()
    {
        // The initialization check is skipped once _delegate is set, so after the switch each call
        // costs only a field read.
        if(_delegate == null && BbServiceManager.isServiceInitialized(LogService.class.getName()))
        {
            _delegate = LogServiceFactory.getInstance();
        }
        
        // Before the switch the call goes to SYSTEM_LOG; this proxy does not replay those calls to
        // the real service later.
        return (_delegate == null) ? SYSTEM_LOG : _delegate;
    }

    public void defineNewFileLog(String logName, String logFilePath, Verbosity verbosity, BbLocale locale, boolean copyToConsole) throws BbServiceException
    {
        getLogService().defineNewFileLog(logName, logFilePath, verbosity, locale, copyToConsole);
    }

    public void defineNewFileLog(String logName, String logFilePath, Verbosity verbosity, boolean copyToConsole) throws BbServiceException
    {
        getLogService().defineNewFileLog(logName, logFilePath, verbosity, copyToConsole);
    }

    public Log getConfiguredLog(String logName)
    {
        // The returned Log is not wrapped by this proxy, so a Log fetched during startup stays
        // bound to the fallback service after the switch.
        return getLogService().getConfiguredLog(logName);
    }

    public Log getDefaultLog()
    {
        return getLogService().getDefaultLog();
    }

    public String getLogFileName()
    {
        return getLogService().getLogFileName();
    }

    public String getLogName()
    {
        return getLogService().getLogName();
    }

    public Class<?> getServiceInterface()
    {
        return getLogService().getServiceInterface();
    }

    public Verbosity getVerbosityLevel()
    {
        return getLogService().getVerbosityLevel();
    }

    public void log(String message, Throwable error, Verbosity verbosity)
    {
        // Every log call resolves its target again, so the first call after initialization is the
        // one that switches over.
        getLogService().log(message, error, verbosity);
    }

    public void log(String message, Verbosity verbosity)
    {
        getLogService().log(message, verbosity);
    }

    public void logDebug(String message, Throwable error)
    {
        getLogService().logDebug(message, error);
    }

    public void logDebug(String message)
    {
        getLogService().logDebug(message);
    }

    public void logError(String message, Throwable error)
    {
        getLogService().logError(message, error);
    }

    public void logError(String message)
    {
        getLogService().logError(message);
    }

    public void logFatal(String message, Throwable error)
    {
        getLogService().logFatal(message, error);
    }

    public void logFatal(String message)
    {
        getLogService().logFatal(message);
    }

    public void logAudit(String message, Throwable error)
    {
        getLogService().logAudit(message, error);
    }

    public void logAudit(String message)
    {
        getLogService().logAudit(message);
    }

    public void logInfo(String message, Throwable error)
    {
        getLogService().logInfo(message, error);
    }

    public void logInfo(String message)
    {
        getLogService().logInfo(message);
    }

    public void logSqlWarnings(Connection con, Statement stmt, ResultSet results) throws SQLException
    {
        getLogService().logSqlWarnings(con, stmt, results);
    }

    public void logSqlWarnings(Connection con) throws SQLException
    {
        getLogService().logSqlWarnings(con);
    }

    public void logSqlWarnings(ResultSet results) throws SQLException
    {
        getLogService().logSqlWarnings(results);
    }

    public void logSqlWarnings(Statement stmt) throws SQLException
    {
        getLogService().logSqlWarnings(stmt);
    }

    public void logSqlWarnings(String message, SQLWarning errors) throws SQLException
    {
        getLogService().logSqlWarnings(message, errors);
    }

    public void logWarning(String message, Throwable error)
    {
        getLogService().logWarning(message, error);
    }

    public void logWarning(String message)
    {
        getLogService().logWarning(message);
    }

    public void serviceInit(ConfigurationService config) throws InitializationException, BbServiceException
    {
        // Before LogService is initialized this goes to the fallback, so lifecycle calls reach the
        // real service only after the platform has marked it initialized.
        getLogService().serviceInit(config);
    }

    public void serviceShutdown() throws BbServiceException
    {
        getLogService().serviceShutdown();
    }

    public void serviceStartup() throws BbServiceException
    {
        getLogService().serviceStartup();
    }

    /**
     * Like the other setters, this changes only the current target; a value set on the fallback is
     * not carried over to the real service by this proxy.
     */
    public void setDefaultLog(Log defaultLog)
    {
        getLogService().setDefaultLog(defaultLog);
    }

    public void setVerbosityLevel(Verbosity level)
    {
        getLogService().setVerbosityLevel(level);
    }

    public boolean isDebugEnabled()
    {
        return getLogService().isDebugEnabled();
    }
}
