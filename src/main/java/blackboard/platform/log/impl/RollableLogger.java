/*
 * Wraps a QueuedLogger and rotates its log file once a day. A single-thread scheduler runs a
 * rollover task first at the next midnight and then every 24 hours. The task pauses the queued
 * logger, which flushes and stops its sink, moves the current file to a dated backup name, and
 * then unpauses it, which reinitializes and restarts the sink. Logging, verbosity and lifecycle
 * calls pass straight to the delegate.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogService.Verbosity;
import blackboard.util.CalendarUtil;
import blackboard.util.ExecutorUtil;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RollableLogger implements FlushableLog
{
  private final QueuedLogger _delegate;
  
  /**
   * Has one worker thread, so rollover runs never overlap.
   */
  private ScheduledThreadPoolExecutor _scheduler;
  
  /**
   * Used as a Runnable. The executor calls run() on its own worker thread, so the name given here
   * is not the name of the thread doing the work.
   */
  private static class LogRolloverThread extends Thread
  {
    private final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    
    private static final String SUFFIX = ".txt";
    
    private RollableLogger _logger;
    
    public LogRolloverThread(RollableLogger logger)
    {
      super("LogRolloverThread:" + logger.getLogName());
      
      _logger = logger;
    }
    
    @Override
    public void run()
    {    
      // only really roll if the log is open.
      if(!_logger.isOpen())
      {
        return;
      }
      
      String filename = _logger.getLogFileName();
      
      Exception error = null;
      // Only InitializationException and IOException are caught. An unchecked exception leaves
      // run() before unpause, and ScheduledThreadPoolExecutor then suppresses all later runs.
      try
      {
        _logger.pause();
        
        ConfigurationService cs = ConfigurationServiceFactory.getInstance();
        
        // create file handle for log file, then backup
        File logFile = cs.resolveFile(filename);
        
        // For example, "app.txt" becomes "app.", so the backup is "app." plus the yyyy-MM-dd date
        // plus ".txt". A name without .txt keeps its full text and has the date and .txt appended
        // directly.
        if(filename.endsWith(SUFFIX))
        {
          // strip the extension, keeping the dot
          filename = filename.substring(0, filename.length() - 3);
        }
        
        File backupLogFile = cs.resolveFile(
            filename + FORMATTER.format(new Date()) + SUFFIX);
        
        // move it
        FileUtil.moveFile(logFile, backupLogFile);
        
      }
      catch (InitializationException e)
      {
        error = e;
      }
      catch (IOException e)
      {
        error = e;
      }
      
      // need to unpause
      try
      {
        // Runs even when pause or the move failed, so the sink is restarted. If pause threw
        // because the logger was already paused, unpause still finds it paused.
        _logger.unpause();
        
        if(null != error)
        {
          // emit warning
          _logger.logWarning("Unable to rotate log file " + filename, error);
        }
      }
      catch (InitializationException e)
      {
        // ignorable, need to dump stacks
        System.err.println("Unable to pause/unpause log " + 
            _logger.getLogFileName());
        // Written to System.err instead of through the logger, whose unpause just failed.
        e.printStackTrace(System.err);
        
        // second stack.
        if(null != error)
        {
          error.printStackTrace(System.err);
        }
      }
    }
  }
  
  public RollableLogger(QueuedLogger delegate)
  {
    _delegate = delegate;
    
    _scheduler = new ScheduledThreadPoolExecutor(1);
    
    Calendar now = Calendar.getInstance();
    // The initial delay is the milliseconds from now until CalendarUtil.getNextMidnight(now); at
    // 23:00 that is 3,600,000 ms. After that the task repeats every ONE_DAY_IN_MS.
    _scheduler.scheduleAtFixedRate(new LogRolloverThread(this), 
        CalendarUtil.getNextMidnight(now).getTimeInMillis() - now.getTimeInMillis(), ONE_DAY_IN_MS, TimeUnit.MILLISECONDS);
  }
  
  /**
   * Called by the rollover task. QueuedLogger.pause throws if the logger is already paused, and
   * unpause throws if it is not paused.
   */
  public void pause() throws InitializationException
  {
    _delegate.pause();
  }
  
  public void unpause() throws InitializationException
  {
    _delegate.unpause();
  }
  
  @Override
  public void close()
  {
    // The scheduler is shut down before the delegate closes. Any rollover run that still starts
    // afterwards returns early, since the delegate's isOpen() is then false.
    ExecutorUtil.shutdown(_scheduler);
    
    _delegate.close();
  }

  @Override
  public void flush()
  {
    _delegate.flush();
  }

  @Override
  public boolean isOpen()
  {
    return _delegate.isOpen();
  }

  @Override
  public void open() throws InitializationException
  {
    _delegate.open();
  }

  @Override
  public String getLogFileName()
  {
    return _delegate.getLogFileName();
  }

  @Override
  public String getLogName()
  {
    return _delegate.getLogName();
  }

  @Override
  public Verbosity getVerbosityLevel()
  {
    return _delegate.getVerbosityLevel();
  }

  @Override
  public boolean isDebugEnabled()
  {
    return _delegate.isDebugEnabled();
  }

  @Override
  public void log(String message, Verbosity verbosity)
  {
    _delegate.log(message, verbosity);
  }

  @Override
  public void log(String message, Throwable error, Verbosity verbosity)
  {
    _delegate.log(message, error, verbosity);
  }

  @Override
  public void logAudit(String message)
  {
    _delegate.logAudit(message);
  }

  @Override
  public void logAudit(String message, Throwable error)
  {
    _delegate.logAudit(message, error);
  }

  @Override
  public void logDebug(String message)
  {
    _delegate.logDebug(message);
  }

  @Override
  public void logDebug(String message, Throwable error)
  {
    _delegate.logDebug(message, error);
  }

  @Override
  public void logError(String message)
  {
    _delegate.logError(message);
  }

  @Override
  public void logError(String message, Throwable error)
  {
    _delegate.logError(message, error);
  }

  @Override
  public void logFatal(String message)
  {
    _delegate.logFatal(message);
  }

  @Override
  public void logFatal(String message, Throwable error)
  {
    _delegate.logFatal(message, error);
  }

  @Override
  public void logInfo(String message)
  {
    _delegate.logInfo(message);
  }

  @Override
  public void logInfo(String message, Throwable error)
  {
    _delegate.logInfo(message, error);
  }

  @Override
  public void logSqlWarnings(String message, SQLWarning errors)
      throws SQLException
  {
    _delegate.logSqlWarnings(message, errors);
  }

  @Override
  public void logSqlWarnings(ResultSet results) throws SQLException
  {
    _delegate.logSqlWarnings(results);
  }

  @Override
  public void logSqlWarnings(Connection con) throws SQLException
  {
    _delegate.logSqlWarnings(con);
  }

  @Override
  public void logSqlWarnings(Connection con, Statement stmt, ResultSet results)
      throws SQLException
  {
    _delegate.logSqlWarnings(con, stmt, results);
  }

  @Override
  public void logSqlWarnings(Statement stmt) throws SQLException
  {
    _delegate.logSqlWarnings(stmt);
  }

  @Override
  public void logWarning(String message)
  {
    _delegate.logWarning(message);
  }

  @Override
  public void logWarning(String message, Throwable error)
  {
    _delegate.logWarning(message, error);
  }

  @Override
  public void setVerbosityLevel(Verbosity verbosity)
  {
    _delegate.setVerbosityLevel(verbosity);
  }
  
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000, which fits in int arithmetic before it is widened to long.
   */
  private static final long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;
}
