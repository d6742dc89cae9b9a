package blackboard.platform.monitor.thread;

import blackboard.platform.monitor.MonitorService;

import java.lang.management.ThreadInfo;
import java.util.List;

/**
 * Gives thread dumps, deadlock lists and the default thread monitor.
 */
public interface ThreadMonitorService extends MonitorService<ThreadMonitor>
{
  /**
   * Retrieves a list of all live thread names.
   * 
   * @return list of all live thread names.
   */
  List<String> getThreadNames();

  /**
   * Retrieves a complete thread dump. This list can be expensive
   * and is therefore not cached. Use with caution.
   * 
   * @return list of all thread info objects
   */
  List<ThreadInfo> getThreadDump();

  /**
   * Retrieves a list of deadlocked threads for the current VM.
   * 
   * @return list of deadlocked threads.
   */
  List<ThreadInfo> getDeadlockedThreads();

  /**
   * Retrieves the default thread monitor registered for the
   * current VM.
   * 
   * @return default thread monitor registered for the current VM.
   */
  ThreadMonitor getMonitor();
}
