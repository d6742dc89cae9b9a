package blackboard.platform.monitor.thread;

import blackboard.platform.monitor.MonitorEvent;

import java.lang.management.ThreadInfo;

/**
 * {@link ThreadInfo} objects are not serializable, so the thread info
 * is held transiently and is lost when the event is serialized.
 */
public class ThreadMonitorEvent extends MonitorEvent<ThreadMonitor>
{
  private static final long serialVersionUID = 1153065396119199005L;
  /**
   * Null after deserialization, because the field is transient.
   */
  private final transient ThreadInfo _threadInfo;

  public ThreadMonitorEvent(ThreadMonitor monitor, ThreadInfo threadInfo)
  {
    super(monitor);
    _threadInfo = threadInfo;
  }

  public ThreadInfo getThreadInfo()
  {
    return _threadInfo;
  }
}
