/*
 * Prints a deadlocked thread's ThreadInfo and each of its stack frames to standard output.
 */
package blackboard.platform.monitor.thread.impl;

import blackboard.platform.monitor.thread.ThreadDeadlockListener;
import blackboard.platform.monitor.thread.ThreadMonitorEvent;

import java.io.StringWriter;

public class DummyThreadDeadlockListener implements ThreadDeadlockListener
{
  public void deadlockDetected(ThreadMonitorEvent event)
  {
    System.out.println("[RVD] Deadlocked thread detected: " + event.getThreadInfo());
    StringWriter writer = new StringWriter();
    // Needs a non-null ThreadInfo, which a deserialized event lacks; frames number at most 20 when
    // captured by ThreadMonitorServiceImpl.
    for(StackTraceElement ste : event.getThreadInfo().getStackTrace())
      System.out.println("\t" + ste);
    System.out.println("[RVD] Stacktrace: " + writer.toString());
  }
}
