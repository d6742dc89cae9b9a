/*
 * On each run, gets the pool names from the memory monitor service. For each pool whose monitor is
 * currently monitoring, it hands a new MemoryMonitorEvent to that monitor's support object to
 * fire. init must run before execute, because init is what fetches the shared service.
 */
package blackboard.platform.monitor.memory.impl;

import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.monitor.memory.MemoryMonitorEvent;
import blackboard.platform.monitor.memory.MemoryMonitorService;
import blackboard.platform.monitor.memory.MemoryMonitorServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

import java.util.List;

public class MemoryMonitorUpdateTask extends SingletonTimerTask
{
  private static final String LOCK_ID = "bb.monitor.memory";

  private MemoryMonitorService _memoryMonitorService;

  public MemoryMonitorUpdateTask()
  {
    super(LOCK_ID);
  }

  @Override
  public void init(TaskDescriptor td)
  {
    super.init(td);

    _memoryMonitorService = MemoryMonitorServiceFactory.getInstance();
  }

  @Override
  public void execute() throws Exception
  {
    List<String> poolNames = _memoryMonitorService.getMemoryPoolNames();

    for (String poolName : poolNames)
    {
      // The cast relies on the service returning MemoryMonitorImpl, which exposes
      // getMonitorSupport; a pool with no monitor throws IllegalArgumentException out of execute.
      MemoryMonitorImpl monitor = (MemoryMonitorImpl) _memoryMonitorService
          .getMonitor(poolName);

      if (monitor.isMonitoring())
      {
        monitor.getMonitorSupport().fireEvent(new MemoryMonitorEvent(monitor));
      }
    }
  }
}
