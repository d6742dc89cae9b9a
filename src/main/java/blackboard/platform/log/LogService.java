package blackboard.platform.log;

import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.intl.BbLocale;

import java.io.Serializable;

/**
 * LogService is a centralized asynchronous logging service.<br>
 *
 *
 * <h3>Logging Behavior.</h3><br>
 * Each <b>Log</b> has a "verbosity" level, and individual methods on the
 * <b>Log</b> have their own verbosity associated with them. Comparisons between
 * the verbosity of the log and the verbosity associated with the method enable
 * or disable the content from appearing in the log.<br>
 * <br>
 * For example, a <em>DEBUG</em> log is most verbose, and will show up in log
 * after filtering only if the verbosity
 * level included debug.<br>
 * <br>
 * Thus, we are guaranteed that a call to<br>
 * <em>getLog().logError("crap!!!");</em><br>
 * <br>
 * will always be logged if the verbosity is error, debug, information or
 * warning.<br>
 * <br>
 * Whereas a call to<br>
 * <em>getLog().logDebug("what was that value? ");</em><br>
 * <br>
 * will never appear in the log unless the verbosity includes debug.<br>
 * <br>
 *
 *
 * <h3>Log Verbosity Compared</h3><br>
 * At the lowest 'fatal' setting only calls to the log methods
 * <em>logFatal*</em> and <em>logAudit*</em> are captured; 'information' logs all
 * calls to the methods <em>logFatal()</em>, <em>logAudit*()</em>, <em>logError*()</em>,
 * <em>logWarning*()</em>, and <em>logInfo*()</em>; 'debug' logs all calls.<br>
 *
 * @see LogService.Verbosity
 *
 */
public interface LogService extends CorePlatformService, SingletonService, Log
{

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
  public void setDefaultLog(Log defaultLog);


  /**
   * Returns the default log for this log service.
   */
  public Log getDefaultLog();


  /**
   * Returns the configured log for this log service. <br>
   * <br>
   * Each configured log should have a unique name. To find
   * out the name of the default log, call <b>getDefaultLog().getLogName()</b>.
   *
   * @param logName the logical name of the log associated with a particular
   * log <em>sink</em>.
   * @return The <b>log</b> found by the name, or null, if there is no log of
   * that name found.
   *
   * @see #setDefaultLog(Log)
   */
  public Log getConfiguredLog(String logName);


  /**
   * Defines a new file-based log, presumably for writing module or region
   * specific information to a dedicated log file.<br>
   *
   * @param logName the identifying handle used to refer to the location.
   * @param logFilePath the actual disk path to the log file
   * @param verbosity the verbosity filter for the logger
   * @param copyToConsole a flag which controls whether logged information is
   * pushed both to the configured log file,
   * and to the console output stream. Useful when starting a server by hand
   * (Unix), for example.
   *
   * @throws BbServiceException wrapper for errors that occur while creating
   * the log.
   */
  public void defineNewFileLog(String logName, String logFilePath,
      LogService.Verbosity verbosity, boolean copyToConsole) throws BbServiceException;


  /**
   * Defines a new file-based log, presumably for writing module or region
   * specific information to a dedicated log file.<br>
   *
   * @param logName the identifying handle used to refer to the location.
   * @param logFilePath the actual disk path to the log file
   * @param verbosity the verbosity filter for the logger
   * @param locale the <b>BbLocale</b> used for nicely formatting individual
   * date, time, and number entries.
   * @param copyToConsole a flag which controls whether logged information is
   * pushed both to the configured log file,
   * and to the console output stream. Useful when starting a server by hand
   * (Unix), for example.
   *
   * @throws BbServiceException wrapper for errors that occur while creating
   * the log.
   */
  public void defineNewFileLog(String logName, String logFilePath,
      LogService.Verbosity verbosity, BbLocale locale, boolean copyToConsole) throws BbServiceException;


  /**
   * Typesafe enum for Log Levels.<br>
   */

  public final class Verbosity implements Serializable {


    /** The actual int level on which comparisons are to be performed. */
    private final int _level;
        
    /** Prevent external construction */
    private Verbosity(int level)
    {
      // The level is the only state, so equality, hashing and ordering all rest on it.
      _level = level;
    }
    
    /** 
     * Fatal errors show at this level.
     */
    public static final Verbosity FATAL = new Verbosity(0);

   /**
    * This level behaves just like FATAL.
    */
    public static final Verbosity AUDIT = new Verbosity(0);
    
    /** 
     * Error messages show at this level.
     */
    public static final Verbosity ERROR = new Verbosity(1);
    
    /** Provide warning output, admitting warned-about events unto the current log. */
    public static final Verbosity WARNING = new Verbosity(2);
    
    /** Informational messages show at this level. */    
    public static final Verbosity INFORMATION = new Verbosity(3);
    
    /** Provide verbose debug info and exception trace logging. */
    public static final Verbosity DEBUG = new Verbosity(4);
    
    /** default level of verbosity, appropriately the most verbose available */
    public static final Verbosity DEFAULT = DEBUG;
        
    /** return get underlying int value of level, for comparison */    
    public int getLevelAsInt()
    {
      return _level;
    }    
    
    /** get the lower-case string version of the enumeration */
    public String toExternalString()
    { 
      // AUDIT equals FATAL, so it renders as "fatal", and a round trip through fromExternalString
      // gives back FATAL.
      if      (Verbosity.this.equals(FATAL))        return "fatal";
      else if (Verbosity.this.equals(ERROR))        return "error";
      else if (Verbosity.this.equals(WARNING))      return "warning";
      else if (Verbosity.this.equals(INFORMATION))  return "information";
      else if (Verbosity.this.equals(DEBUG))        return "debug";
      else throw new InternalError("Unknown enumeration element in Verbosity");            
    }

    /**
     * returns true if this level is at or above the passed level;
     * useful for determining whether a particular message should be logged.
     */
    public boolean implies(Verbosity v)
    {
      // True when this level's number is at least v's. For example, a WARNING log (2) admits ERROR
      // (1) but not INFORMATION (3).
      return this.getLevelAsInt() >= v.getLevelAsInt();
    }

    /** get the enumeration element corresponding to the lower-case string version given */
    public static Verbosity fromExternalString(String level)
    {
      // Matching ignores case. Null or an unknown string falls back to DEFAULT (DEBUG), so a
      // mistyped setting logs everything.
      if      ("warning".equalsIgnoreCase(level))     return WARNING;
      else if ("fatal".equalsIgnoreCase(level))       return FATAL;
      else if ("error".equalsIgnoreCase(level))       return ERROR;
      else if ("information".equalsIgnoreCase(level)) return INFORMATION;
      else if ("debug".equalsIgnoreCase(level))       return DEBUG;
      else return DEFAULT;
    }


    /** get the enumeration element corresponding to the given integer */

    public static Verbosity fromInt(int value)
    {
      // Any number outside 0 to 4 maps to DEFAULT, and 0 always gives FATAL, never AUDIT.
      if      (WARNING._level     == value)  return WARNING;
      else if (FATAL._level       == value)  return FATAL;
      else if (ERROR._level       == value)  return ERROR;
      else if (INFORMATION._level == value)  return INFORMATION;
      else if (DEBUG._level       == value)  return DEBUG;
      else                                   return DEFAULT;
    }


    public boolean equals(Object obj)
    {
      return (obj instanceof Verbosity) && (this._level == ((Verbosity)obj)._level);
    }

    /**
     * Matches equals(), which compares only the level.
     */
    public int hashCode() { return _level; }

    /** install a resolve object method in place so serialization doesn't cause multiple
     * verbosity instances of the same level
     */
    Object readResolve() { return fromInt(this._level); }

  }




}
