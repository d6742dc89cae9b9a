/*
 * Thread monitor event for one deadlocked thread, carrying its ThreadInfo.
 */
package blackboard.platform.monitor.thread;

import java.lang.management.ThreadInfo;

public class ThreadDeadlockEvent extends ThreadMonitorEvent
{
  public ThreadDeadlockEvent(ThreadMonitor monitor, ThreadInfo threadInfo)
  {
    super(monitor, threadInfo);
  }
}
