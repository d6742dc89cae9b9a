/*
 * Prints log monitor events to standard output and also serves as its own event filter, handing
 * accepts to a SimpleLogMonitorEventFilter set up in the constructor with a regex, a minimum
 * verbosity and a user Id.
 */
package blackboard.platform.monitor.log.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogService;
import blackboard.platform.monitor.MonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorEvent;
import blackboard.platform.monitor.log.LogMonitorListener;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DummyLogMonitorListener implements LogMonitorListener, MonitorEventFilter<LogMonitorEvent>
{
  private final SimpleLogMonitorEventFilter _filter;

  public DummyLogMonitorListener()
  {
    System.out.println("[RVD] Creating dummy log listener");
    _filter = new SimpleLogMonitorEventFilter();
    // With find(), this pattern can match the empty string, so any event with a non-null message
    // passes the text check.
    _filter.setRegex("[a-z]*");
    _filter.setVerbosity(LogService.Verbosity.INFORMATION);
    try
    {
      // If generating the Id fails, the trace is printed and the filter keeps its default user Id.
      _filter.setUserId(Id.generateId(User.DATA_TYPE, 1));
    }
    catch (PersistenceException e)
    {
      e.printStackTrace();
    }
  }

  public void errorLogged(LogMonitorEvent event)
  {
    System.out.println("[RVD] Error was logged: " + event.getMessage());
    StringWriter writer = new StringWriter();
    // LogMonitorImpl routes only events with a non-null throwable to errorLogged.
    event.getThrowable().printStackTrace(new PrintWriter(writer));
    System.out.println("[RVD] Stacktrace: " + writer.toString());
  }

  public void messageLogged(LogMonitorEvent event)
  {
    System.out.println("[RVD] Message was logged: " + event.getMessage());
  }

  public boolean accepts(LogMonitorEvent e)
  {
    return _filter.accepts(e);
  }
}
