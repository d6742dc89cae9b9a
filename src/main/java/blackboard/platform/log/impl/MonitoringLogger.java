/*
 * Decorates a FlushableLog so that each message is first written to the wrapped log. While the
 * LogMonitorImpl reports that it is monitoring, the same message is then also handed to that
 * monitor along with its verbosity. The monitor is built and started in the constructor and closed
 * in close(). The SQL-warning calls walk each warning chain into the monitor before delegating.
 * File name, open state, flush and verbosity setting pass straight through to the delegate.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.log.LogService.Verbosity;
import blackboard.platform.monitor.impl.MonitorUtil;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;
import blackboard.platform.monitor.log.impl.LogMonitorImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Wraps any instance of a FlushableLog and adds monitoring behavior.
 * 
 */
public class MonitoringLogger implements FlushableLog
{
  /**
   * The wrapped log. It does all actual writing and owns the open/closed state reported by
   * isOpen().
   */
  private final FlushableLog _delegate;
  
  /**
   * Receives copies of logged messages. It is built from the delegate's log name, so the delegate
   * must be non-null when the constructor runs.
   */
  private final LogMonitorImpl _monitor;
  
  /**
   * Wraps the specified Log object, and adds monitoring capabilities.
   * @param delegate the log to wrap
   */
  public MonitoringLogger(FlushableLog delegate)
  {
    _delegate = delegate;
    
    // Enables four filter types on the monitor: regex, thread, user and verbosity.
    _monitor = new LogMonitorImpl(_delegate.getLogName(),
        LogMonitorEventFilter.Type.Regex, LogMonitorEventFilter.Type.Thread, LogMonitorEventFilter.Type.User,
        LogMonitorEventFilter.Type.Verbosity);
    
    // start the monitor
    MonitorUtil.initMonitor(_monitor, LogMonitorServiceFactory.getInstance());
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

  /**
   * This ignores both the delegate's level and any value passed to setVerbosityLevel, which
   * reaches only the delegate, so a level set here is never read back here.
   */
  @Override
  public Verbosity getVerbosityLevel()
  {
    // provide the most aggressive verbosity to make sure that all
    // regexes are given a chance to be matched
    return Verbosity.DEBUG;
  }

  @Override
  public void log(String message, Throwable error, Verbosity verbosity)
  {
    // The delegate is written before the monitor check, so the wrapped log gets the entry whether
    // or not monitoring is active. If the delegate throws, the monitor never sees the message.
    _delegate.log(message, error, verbosity);
    
    // isMonitoring() is asked on every call rather than cached at construction.
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, error, verbosity);
    }
  }

  @Override
  public void log(String message, Verbosity verbosity)
  {
    _delegate.log(message, verbosity);
    
    if(_monitor.isMonitoring())
    {
      // Overloads without a Throwable pass null as the error to the monitor.
      _monitor.handleMessage(message, null, verbosity);
    }
  }

  @Override
  public void logAudit(String message, Throwable error)
  {
    _delegate.logAudit(message, error);
    
    if(_monitor.isMonitoring())
    {
      // The named methods fix the verbosity handed to the monitor by method name; for example,
      // logInfo maps to Verbosity.INFORMATION and logAudit to Verbosity.AUDIT.
      _monitor.handleMessage(message, error, Verbosity.AUDIT);
    }
  }

  @Override
  public void logAudit(String message)
  {
    _delegate.logAudit(message);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, null, Verbosity.AUDIT);
    }
  }

  @Override
  public void logDebug(String message, Throwable error)
  {
    _delegate.logDebug(message, error);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, error, Verbosity.DEBUG);
    }
  }

  @Override
  public void logDebug(String message)
  {
    _delegate.logDebug(message);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, null, Verbosity.DEBUG);
    }
  }

  @Override
  public void logError(String message, Throwable error)
  {
    _delegate.logError(message, error);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, error, Verbosity.ERROR);
    }
  }

  @Override
  public void logError(String message)
  {
    _delegate.logError(message);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, null, Verbosity.ERROR);
    }
  }

  @Override
  public void logFatal(String message, Throwable error)
  {
    _delegate.logFatal(message, error);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, error, Verbosity.FATAL);
    }
  }

  @Override
  public void logFatal(String message)
  {
    _delegate.logFatal(message);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, null, Verbosity.FATAL);
    }
  }

  @Override
  public void logInfo(String message, Throwable error)
  {
    _delegate.logInfo(message, error);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, error, Verbosity.INFORMATION);
    }
  }

  @Override
  public void logInfo(String message)
  {
    _delegate.logInfo(message);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, null, Verbosity.INFORMATION);
    }
  }

  /**
   * Sends each warning in the linked chain to the monitor as a separate WARNING event sharing the
   * same message. A chain of three warnings yields three handleMessage calls, and a null chain
   * yields none.
   */
  private void monitorSqlWarnings(String message, SQLWarning errors)
  {
    if(errors != null)
    {
      SQLWarning current = errors;
      
      do
      {
        // Checked per warning inside the loop, while getNextWarning still walks the whole chain
        // regardless.
        if(_monitor.isMonitoring())
        {
          _monitor.handleMessage(message, current, Verbosity.WARNING);
        }
        
        current = current.getNextWarning();
      }
      while(current != null);
    }
  }  
  
  @Override
  public final void logSqlWarnings(String message, SQLWarning errors) throws SQLException
  {
    // Here the monitor is fed before the delegate, the reverse of the plain log methods. These
    // overrides are final, so subclasses cannot change that order.
    monitorSqlWarnings(message, errors);
    
    _delegate.logSqlWarnings(message, errors);
  }

  /**
   * Reads the warnings held by the result set and tags them with a fixed source label. A null
   * result set or an empty warning list produces nothing.
   */
  private void monitorSqlWarnings(ResultSet results) throws SQLException
  {
    if(results != null)
    {
      SQLWarning warnings = results.getWarnings();
      
      if(warnings != null)
      {
        monitorSqlWarnings("WARNING from ResultSet", warnings);
      }
    }
  }
  
  @Override
  public final void logSqlWarnings(ResultSet results) throws SQLException
  {
    monitorSqlWarnings(results);
    
    _delegate.logSqlWarnings(results);
  }

  /**
   * Same pattern as the ResultSet variant, labelled as coming from the Connection.
   */
  private void monitorSqlWarnings(Connection con) throws SQLException
  {
    if(con != null)
    {
      SQLWarning warnings = con.getWarnings();
      
      if(warnings != null)
      {
        monitorSqlWarnings("WARNING from Connection", warnings);
      }
    }    
  }
  
  @Override
  public final void logSqlWarnings(Connection con) throws SQLException
  {
    monitorSqlWarnings(con);
    
    _delegate.logSqlWarnings(con);
  }

  @Override
  public final void logSqlWarnings(Connection con, Statement stmt, ResultSet results)
      throws SQLException
  {
    // Sources are inspected in the order connection, statement, result set, each one skipped if
    // null. Only then is the delegate called once with all three.
    monitorSqlWarnings(con);
    monitorSqlWarnings(stmt);
    monitorSqlWarnings(results);
    
    _delegate.logSqlWarnings(con, stmt, results);
  }

  private void monitorSqlWarnings(Statement stmt) throws SQLException
  {
    if(stmt != null)
    {
      SQLWarning warnings = stmt.getWarnings();
      
      if(warnings != null)
      {
        monitorSqlWarnings("WARNING from Statement", warnings);
      }
    }        
  }
  
  @Override
  public final void logSqlWarnings(Statement stmt) throws SQLException
  {
    monitorSqlWarnings(stmt);
    
    _delegate.logSqlWarnings(stmt);
  }

  @Override
  public void logWarning(String message, Throwable error)
  {
    _delegate.logWarning(message, error);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, error, Verbosity.WARNING);
    }
  }

  @Override
  public void logWarning(String message)
  {
    _delegate.logWarning(message);
    
    if(_monitor.isMonitoring())
    {
      _monitor.handleMessage(message, null, Verbosity.WARNING);
    }
  }

  @Override
  public void setVerbosityLevel(Verbosity verbosity)
  {
    _delegate.setVerbosityLevel(verbosity);
  }
  
  @Override
  public void close()
  {
    try
    {
      _delegate.close();
    }
    finally
    {
      // Placed in finally so the monitor is closed through the service even when the delegate's
      // close throws.
      MonitorUtil.closeMonitor(_monitor, LogMonitorServiceFactory.getInstance());
    }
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
    // open() does not call initMonitor again, so a monitor shut down by close() stays closed.
    _delegate.open();
  }

  @Override
  public boolean isDebugEnabled()
  {
    return _delegate.isDebugEnabled();
  }

}
