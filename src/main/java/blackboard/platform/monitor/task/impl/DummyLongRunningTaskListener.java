/*
 * Prints long running task start and completion notices, with thread id and task name, to standard
 * output.
 */
package blackboard.platform.monitor.task.impl;

import blackboard.platform.monitor.task.LongRunningTaskEvent;
import blackboard.platform.monitor.task.LongRunningTaskListener;

/**
 * For illustrative purposes this is a sample monitoring implementation.
 */
public class DummyLongRunningTaskListener 
       implements LongRunningTaskListener
{
  public void longRunningTaskCompleted(LongRunningTaskEvent event)
  {
    // TaskMonitorImpl calls this only for complete events, so elapsed time is completion timestamp
    // minus start, e.g. 1250 - 1000 = 250.
    System.out.println("[RVD] Long running task completed: " +
                       "Elapsed time: " + event.getElapsedTime() + " " + 
                       "Thread id: " + event.getThreadId() + " " +
                       "Task name: " + event.getTaskName());
  }

  public void longRunningTaskStarted(LongRunningTaskEvent event)
  {
    System.out.println("[RVD] Long running task started: " +
                       event.getThreadId() + "(\"" + event.getTaskName() + "\")");
  }
}
