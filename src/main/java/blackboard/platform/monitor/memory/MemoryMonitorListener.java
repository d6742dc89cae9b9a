package blackboard.platform.monitor.memory;

import blackboard.platform.monitor.MonitorListener;

/**
 * Receives periodic updates for a monitored memory pool.
 */
public interface MemoryMonitorListener extends MonitorListener
{
  /**
   * Getting the memory type or memory usage from the event reads the current
   * values of the pool, not the values from when this event was generated. If
   * either of these attributes is required, they should be broken out at the
   * time that this method is invoked.
   * 
   * @param event the event for the memory pool that generated this update
   */
  public void memoryStatsUpdated(MemoryMonitorEvent event);
}
