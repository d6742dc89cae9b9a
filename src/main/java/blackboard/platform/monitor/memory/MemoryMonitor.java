package blackboard.platform.monitor.memory;

import blackboard.platform.monitor.Monitor;

/**
 * Monitor for a single memory pool, used to update any interested listeners
 * of changes to that pool.
 */
public interface MemoryMonitor extends Monitor<MemoryMonitorListener>, MemoryPoolInfo
{
}
