/*
 * Monitors one memory pool by holding its MemoryPoolMXBean and answering name, type and usage
 * queries straight from that bean, so each call reads live values. Listener handling comes from
 * AbstractMonitor, and fireEvent overrides its per-listener delivery to pass the event to
 * memoryStatsUpdated.
 */
package blackboard.platform.monitor.memory.impl;

import blackboard.platform.monitor.impl.AbstractMonitor;
import blackboard.platform.monitor.memory.MemoryMonitor;
import blackboard.platform.monitor.memory.MemoryMonitorEvent;
import blackboard.platform.monitor.memory.MemoryMonitorListener;

import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;

/**
 * Class that serves as the Monitor for a particular memory pool. Uses the 
 * MemoryPoolMXBean interface to get its information.
 */
public class MemoryMonitorImpl extends
    AbstractMonitor<MemoryMonitorEvent, MemoryMonitorListener> implements
    MemoryMonitor
{
  private final MemoryPoolMXBean _pool;

  public MemoryMonitorImpl(MemoryPoolMXBean pool)
  {
    _pool = pool;
  }

  @Override
  public String getPoolName()
  {
    return _pool.getName();
  }

  @Override
  public MemoryType getMemoryType()
  {
    return _pool.getType();
  }

  @Override
  public MemoryUsage getMemoryUsage()
  {
    return _pool.getUsage();
  }

  @Override
  public void fireEvent(MemoryMonitorEvent event, MemoryMonitorListener listener)
  {
    listener.memoryStatsUpdated(event);
  }
}
