/*
 * Thread monitor that counts its deadlock listeners so a polling task can tell whether deadlock
 * checks are worth running, and delivers each fired event to a listener as a deadlock notice.
 */
package blackboard.platform.monitor.thread.impl;

import blackboard.platform.monitor.impl.AbstractMonitor;
import blackboard.platform.monitor.thread.ThreadDeadlockListener;
import blackboard.platform.monitor.thread.ThreadMonitor;
import blackboard.platform.monitor.thread.ThreadMonitorEvent;
import blackboard.platform.monitor.thread.ThreadMonitorListener;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class ThreadMonitorImpl
       extends AbstractMonitor<ThreadMonitorEvent, ThreadMonitorListener>
       implements ThreadMonitor
{
  public ThreadInfo getCurrentThreadInfo()
  {
    Thread t = Thread.currentThread();
    ThreadMXBean mx = ManagementFactory.getThreadMXBean();
    // Returns info without a stack trace, since this overload requests depth zero.
    return mx.getThreadInfo(t.getId());
  }

  /**
   * Every registered listener must be a ThreadDeadlockListener, or this cast throws
   * ClassCastException.
   */
  @Override
  public void fireEvent(ThreadMonitorEvent e, ThreadMonitorListener l)
  {
    ((ThreadDeadlockListener)l).deadlockDetected(e);
  }

  @Override
  public void addMonitorListener(ThreadMonitorListener listener)
  {
    super.addMonitorListener(listener);
    if(listener instanceof ThreadDeadlockListener)
      _deadlockListeners++;
  }

  @Override
  public void removeMonitorListener(ThreadMonitorListener listener)
  {
    super.removeMonitorListener(listener);
    if(listener instanceof ThreadDeadlockListener)
      _deadlockListeners--;
  }

  public boolean isListeningForDeadlocks()
  {
    // False with monitoring off or no deadlock listeners, letting ThreadMonitorTask skip the
    // deadlock scan.
    return isMonitoring() && _deadlockListeners > 0;
  }

  private int _deadlockListeners = 0;
}
