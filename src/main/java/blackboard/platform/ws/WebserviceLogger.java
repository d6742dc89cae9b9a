package blackboard.platform.ws;

import blackboard.platform.BbServiceException;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

/**
 * Class used for logging. The logging here is based on the Blackboard LogService.
 * Each webservice maintains its own logging file in logs/ws/<webservice name>.log.
 *
 *
 */
public final class WebserviceLogger
{
    //Base path to all ws logs
    private static final String WEBSERVICE_LOG = "logs/ws/";
    public static final String WS = "ws";

    // webservice log file extension
    public static final String LOG_EXT = ".log";

    // Log file that handles webservices that do not have a specifc logfile defined
    public static final String COMMON_LOG_NAME = "WS_common.log";

    // Full path to the common log file
    private static final String WEBSERVICE_COMMON_LOG = WEBSERVICE_LOG + COMMON_LOG_NAME;

    // Logging severity identifiers
    private static final String INFO = "Info: ";
    private static final String ERROR = "Error:";
    private static final String DEBUG = "Debug:";

    /**
     * Resolved once, when the class loads.
     */
    private static final LogService logService = LogServiceFactory.getInstance();

    /**
     * Created eagerly. All state is static, so this instance only gives callers an object on which
     * to call the log methods.
     */
    private static WebserviceLogger _instance = new WebserviceLogger();

    private WebserviceLogger() {
    }

    public static WebserviceLogger getInstance()
    {
        return _instance;
    }

    /**
     * This method initializes the log file of the given webservice
     * and the common log file, creating them if they are not configured yet.
     */
    public static void initializeLogging(String webservice)
    {
        // For webservice "Foo" this is logs/ws/Foo.log. The common log is ensured on every call as
        // well.
        initializeOneLogfile(WEBSERVICE_LOG + webservice + LOG_EXT);

        //Now handle the common logging that handles all webservices not specifically defined
        initializeOneLogfile(WEBSERVICE_COMMON_LOG);
    }

    private static void initializeOneLogfile(String logFile)
    {
        // Null means no log is configured under this name yet, so repeated initialisation never
        // redefines an existing log.
        Log aLog = logService.getConfiguredLog(logFile);

        try
        {
            if (aLog == null)
            {
                // Create the new file
                logService.defineNewFileLog(logFile, logFile, LogService.Verbosity.DEFAULT, false);
            }
        }
        catch (BbServiceException bse)
        {
            // The failure goes to the platform default log and is not rethrown. If no individual
            // log gets defined, getLogger finds none and that service's messages are dropped.
            logService.getDefaultLog().logError("Failed to create webservice log file " + logFile, bse);
        }
    }


    /**
     * Get the logger object to use in the logging calls.
     * This method uses the calling webservice to figure what logging should be used.
     * <p>
     * Precedence is: <br>
     *    1. If the logType for the service is Common, log to default common service log.<br>
     *    2. If this is a call not within a webservice, use default common service log.<br>
     *    3. If the logType for the service is None, no logging is done.<br>
     *    4. Otherwise use the individual log of the webservice.<br>
     *
     * @return the log to use, or null if no logging should be done
     */
    private Log getLogger()
    {
        // Grab the webservice we're currently running in
        WebserviceContext ws = WebserviceContext.getFromThread();
        // "Unknown" is the name reported outside a webservice call. Such calls always use the
        // common log, whatever the configured log type.
        String webservice = ws.getWebservice();

        // Get the logtype
        PerService.LogType logType = WebserviceConfiguration.getLogType(webservice);

        // Defaults to None (no logging) and unknown (we're NOT inside a webservice)
        Log logger = null;

        // Based on log type figure out our resultant logger
        if ((logType == PerService.LogType.Common) || webservice.equals("Unknown"))
        {
            // If no webservice defined, or set to use common log, use the common log
            logger = logService.getConfiguredLog(WEBSERVICE_COMMON_LOG);
        }
        else if (logType != PerService.LogType.None)
        {
            // Get the individual log, created (if necessary) during startup
            logger = logService.getConfiguredLog(WEBSERVICE_LOG + webservice + LOG_EXT);
        }
        else
        {
            // LogType.None makes every log call return without writing.
            logger = null;
        }

        // Now set the log level based on the capture level of this webservice
        if (logger != null)
        {
            // The verbosity is set on the shared Log object on every call. Services that share the
            // common log therefore reset its level for one another.
            LogService.Verbosity verbosity = WebserviceConfiguration.getLogLevel(webservice);
            logger.setVerbosityLevel(verbosity);
        }
        return logger;
    }

    /**
     * Construct the string to log - this puts on the severity prefix and the
     * service and operation names.
     */
    private String constructMessage(String prefix, String message)
    {
        // The context comes from the current thread, so the message carries that thread's service
        // and operation.
        WebserviceContext ws = WebserviceContext.getFromThread();

        // The result is the prefix, the context's toString(), a space, then the caller's message.
        message = prefix + ws.toString() + " " + message;

        return message;
    }

    /**
     * Logs an info message, including the service and operation name (if available) in the logmessage.
     * @param message
     */
    public void logInfo(String message)
    {
        logInfo(message, null);
    }

    /**
     * Logs an info message, including the service and operation name (if available) in the logmessage.
     * @param message
     * @param error
     */
    public void logInfo(String message, Throwable error)
    {
        // The log is resolved on every call, not cached here.
        Log log = getLogger();

        // Do we have a log to use
        if (log == null)
            return;

        message = constructMessage(INFO, message);

        // The single-argument Log call is kept when no throwable is given.
        if (error == null)
        {
            log.logInfo(message);
        }
        else
        {
            log.logInfo(message, error);
        }
    }

    /**
     * Logs an error message, including the service and operation name (if available) in the logmessage.
     * @param message
     */
    public void logError(String message)
    {
        logError(message, null);
    }

    /**
     * Logs an error message, including the service and operation name (if available) in the logmessage.
     * @param message
     */
    public void logError(String message, Throwable error)
    {
        Log log = getLogger();

        // Do we have a log to use
        if (log == null)
            return;

        message = constructMessage(ERROR, message);

        if (error == null)
        {
            log.logError(message);
        }
        else
        {
            log.logError(message, error);
        }
    }

    /**
     * Logs a debug message, including the service and operation name (if available) in the logmessage.
     *
     * @param message
     */
    public void logDebug(String message)
    {
        logDebug(message, null);
    }

    /**
     * Logs a debug message, including the service and operation name (if available) in the logmessage.
     *
     * @param message
     */
    public void logDebug(String message, Throwable error)
    {
        Log log = getLogger();

        // Do we have a log to use
        if (log == null)
            return;

        message = constructMessage(DEBUG, message);

        if (error == null)
        {
            log.logDebug(message);
        }
        else
        {
            log.logDebug(message, error);
        }
    }
}
