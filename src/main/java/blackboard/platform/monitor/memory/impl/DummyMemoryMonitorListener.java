/*
 * Listener that prints each update to standard output, reading the pool name, type and usage from
 * the event at the moment it is delivered.
 */
package blackboard.platform.monitor.memory.impl;

import blackboard.platform.monitor.memory.MemoryMonitorEvent;
import blackboard.platform.monitor.memory.MemoryMonitorListener;

public class DummyMemoryMonitorListener implements MemoryMonitorListener
{
  public void memoryStatsUpdated(MemoryMonitorEvent event)
  {
    System.out.println("[RVD] Memory update for \"" + event.getPoolName() + "\""
      + " Type: " + event.getMemoryType() + " Usage: " + event.getMemoryUsage());
  }
}
