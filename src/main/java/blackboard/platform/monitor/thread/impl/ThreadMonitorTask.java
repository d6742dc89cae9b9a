/*
 * Timer task that, when the thread monitor is on and has deadlock listeners, fetches
 * monitor-deadlocked threads and fires one ThreadDeadlockEvent per thread through the monitor's
 * support.
 */
package blackboard.platform.monitor.thread.impl;

import blackboard.platform.monitor.thread.ThreadDeadlockEvent;
import blackboard.platform.monitor.thread.ThreadMonitorService;
import blackboard.platform.monitor.thread.ThreadMonitorServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

import java.lang.management.ThreadInfo;
import java.util.List;

public class ThreadMonitorTask extends SingletonTimerTask
{
  private final static String LOCK_ID = "bb.monitor.thread";
  private final ThreadMonitorService _threadMonitorService;
  
  public ThreadMonitorTask()
  {
    super(LOCK_ID);
    _threadMonitorService = ThreadMonitorServiceFactory.getInstance();
  }

  @Override
  public void execute() throws Exception
  {
    // Needs the raw ThreadMonitorImpl that ThreadMonitorServiceImpl.getMonitor returns; a wrapped
    // monitor would fail this cast.
    ThreadMonitorImpl monitor = (ThreadMonitorImpl)_threadMonitorService.getMonitor();
    if(monitor.isListeningForDeadlocks())
    {
      List<ThreadInfo> deadlocks = _threadMonitorService.getDeadlockedThreads();
      // With no deadlocks the list is empty, so nothing fires.
      for(ThreadInfo ti : deadlocks)
        monitor.getMonitorSupport().fireEvent(new ThreadDeadlockEvent(monitor, ti));
    }
  }
}
