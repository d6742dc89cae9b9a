/*
 * Read-only view of one memory pool: its name, heap or non-heap type, and usage.
 */
package blackboard.platform.monitor.memory;

import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;

public interface MemoryPoolInfo
{
  String getPoolName();

  MemoryType getMemoryType();
  
  MemoryUsage getMemoryUsage();
}
