/*
 * Formats log monitor events as pipe-separated text lines for a writer, with a filter configured
 * by the regex [a-z]* and INFORMATION verbosity. The writer field is final and set to null in the
 * constructor. As a result errorLogged, messageLogged and close pass their null checks without
 * doing anything. Error lines are prefixed LOG_ERR and include the throwable's first stack frame,
 * and message lines are prefixed LOG_NFO.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.log.LogMonitorEvent;
import blackboard.platform.monitor.log.LogMonitorListener;
import blackboard.platform.monitor.log.impl.SimpleLogMonitorEventFilter;

import java.io.BufferedWriter;

public class MonitorPersistLogListener implements LogMonitorListener
{

  private final SimpleLogMonitorEventFilter _filter;

  private final BufferedWriter _out;

  public MonitorPersistLogListener()
  {
    _filter = new SimpleLogMonitorEventFilter();
    _filter.setRegex("[a-z]*");
    _filter.setVerbosity( LogService.Verbosity.INFORMATION );

    this._out = null;
  }

  /**
   * Delegates entirely to the filter configured in the constructor.
   */
  public boolean accepts( LogMonitorEvent e )
  {
    return _filter.accepts(e);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.log.LogMonitorListener#errorLogged(blackboard.platform.monitor.log.LogMonitorEvent)
   */
  public void errorLogged( LogMonitorEvent event )
  {
    try
    {
      // Only the top stack frame of the throwable is written; an event without a throwable, or
      // with an empty trace, throws, and the catch swallows it.
      if( null != _out )
        _out.write( "\nLOG_ERR" 
          + " | " + event.getTimestamp()
          + " | " + event.getMonitor().getLogName()
          + " | " + event.getMessage()
          + " / " + event.getThrowable().getStackTrace()[0].toString()
          );
    }
    catch( Exception e )
    {
      //do nothing
    }

  }

  public String getLoggedMessage()
  {
    return "";
  }

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.log.LogMonitorListener#messageLogged(blackboard.platform.monitor.log.LogMonitorEvent)
   */
  public void messageLogged( LogMonitorEvent event )
  {
    try
    {
      // Same layout as errorLogged without the stack frame; each entry starts with a newline
      // rather than ending with one.
      if( null != _out )
        _out.write( "\nLOG_NFO" 
          + " | " + event.getTimestamp()
          + " | " + event.getMonitor().getLogName()
          + " | " + event.getMessage()
          );
    }
    catch( Exception e )
    {
      //do nothing
    }
  }

  public void close()
  {
    try
    {
      if( null != _out )
        _out.close();
    }
    catch( Exception e )
    {
      // do nothing
    }
  }

}
