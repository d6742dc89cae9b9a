/*
 * Listener notified once for each deadlocked thread event fired.
 */
package blackboard.platform.monitor.thread;

public interface ThreadDeadlockListener extends ThreadMonitorListener
{
  void deadlockDetected(ThreadMonitorEvent event);
}
