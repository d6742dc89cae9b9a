/*
 * Task monitor service whose getMonitor returns the sole registered monitor and throws
 * IllegalArgumentException when none or several are registered.
 */
package blackboard.platform.monitor.task.impl;

import blackboard.platform.monitor.impl.AbstractMonitorService;
import blackboard.platform.monitor.task.TaskMonitor;
import blackboard.platform.monitor.task.TaskMonitorService;

import java.util.Iterator;

public class TaskMonitorServiceImpl
       extends AbstractMonitorService<TaskMonitor>
       implements TaskMonitorService
{
  public TaskMonitor getMonitor() throws IllegalArgumentException
  {
    if(getRegisteredMonitors().size() > 1)
      throw new IllegalArgumentException("More than one task monitor defined!");

    // With at most one monitor left, this returns it on the first pass; an empty set falls through
    // to the throw below.
    for(Iterator it = getRegisteredMonitors().iterator(); it.hasNext(); )
    {
      TaskMonitor monitor = (TaskMonitor)it.next();
      return monitor;
    }

    throw new IllegalArgumentException("No task monitors defined!");
  }
}
