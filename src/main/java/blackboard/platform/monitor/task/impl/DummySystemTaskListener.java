/*
 * Prints system task start and completion notices with the task name to standard output.
 */
package blackboard.platform.monitor.task.impl;

import blackboard.platform.monitor.task.SystemTaskEvent;
import blackboard.platform.monitor.task.SystemTaskListener;

/**
 * For illustrative purposes this is a sample monitoring implementation.
 */
public class DummySystemTaskListener implements SystemTaskListener
{
  public void systemTaskCompleted(SystemTaskEvent task)
  {
    // From TaskMonitorImpl this runs only for complete events, so e.g. start 1000 and timestamp
    // 1250 print 250.
    System.out.println("[RVD] System task for \"" + task.getTaskName() + "\" " +
                       "completed in " + (task.getCompletionTime() - task.getStartTime()) + "ms");
  }

  public void systemTaskStarted(SystemTaskEvent task)
  {
    System.out.println("[RVD] System task started for " + task.getTaskName());
  }
}
