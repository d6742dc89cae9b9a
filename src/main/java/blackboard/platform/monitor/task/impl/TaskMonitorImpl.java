/*
 * Task monitor that registers itself with the task monitor service on construction and turns named
 * system task starts and completions into SystemTaskEvents for its listeners. Dispatch picks the
 * listener callback from the pairing of event and listener types plus the completion flag, and no
 * event is built while monitoring is off.
 */
package blackboard.platform.monitor.task.impl;

import blackboard.platform.monitor.impl.AbstractMonitor;
import blackboard.platform.monitor.task.LongRunningTaskEvent;
import blackboard.platform.monitor.task.LongRunningTaskListener;
import blackboard.platform.monitor.task.SystemTaskEvent;
import blackboard.platform.monitor.task.SystemTaskListener;
import blackboard.platform.monitor.task.TaskMonitor;
import blackboard.platform.monitor.task.TaskMonitorEvent;
import blackboard.platform.monitor.task.TaskMonitorListener;
import blackboard.platform.monitor.task.TaskMonitorServiceFactory;

public class TaskMonitorImpl
       extends AbstractMonitor<TaskMonitorEvent, TaskMonitorListener>
       implements TaskMonitor
{
  public TaskMonitorImpl()
  {
    // Throws ClassCastException unless the factory holds a TaskMonitorServiceImpl; each new
    // instance adds another monitor, and that service's getMonitor rejects more than one.
    TaskMonitorServiceImpl tms = (TaskMonitorServiceImpl)TaskMonitorServiceFactory.getInstance();
    tms.addMonitor(this);
  }

  public void handleSystemTaskStarted(String taskName)
  {
    if(!isMonitoring())
      return;

    // The one-name constructor stamps the start time.
    TaskMonitorEvent event = new SystemTaskEvent(this, taskName);
    getMonitorSupport().fireEvent(event, getMonitorSupport().getListeners());
  }

  public void handleSystemTaskCompleted(String taskName, long startTime)
  {
    if(!isMonitoring())
      return;

    TaskMonitorEvent event = new SystemTaskEvent(this, taskName, startTime, true);
    getMonitorSupport().fireEvent(event, getMonitorSupport().getListeners());
  }

  public void fireEvent(TaskMonitorEvent e, TaskMonitorListener l)
  {
    // Unmatched pairs, such as a SystemTaskEvent with a LongRunningTaskListener, are skipped
    // without any callback.
    if(e instanceof LongRunningTaskEvent && l instanceof LongRunningTaskListener)
    {
      LongRunningTaskListener lrtl = (LongRunningTaskListener)l;
      LongRunningTaskEvent lrte = (LongRunningTaskEvent)e;
      if(lrte.isComplete())
        lrtl.longRunningTaskCompleted(lrte);
      else
        lrtl.longRunningTaskStarted(lrte);
    }
    else if(e instanceof SystemTaskEvent && l instanceof SystemTaskListener)
    {
      SystemTaskListener stl = (SystemTaskListener)l;
      SystemTaskEvent ste = (SystemTaskEvent)e;
      if(e.isComplete())
        stl.systemTaskCompleted(ste);
      else
        stl.systemTaskStarted(ste);
    }
  }
}
