/*
 * Builds one MemoryMonitorImpl for each memory pool the JVM reports at construction, registers
 * each with the inherited registry, and later finds them by pool name. Pool names and pool info
 * are read fresh from ManagementFactory on each call rather than from the registered monitors.
 * Pool info is exposed through a read-only list view that wraps each MXBean when it is accessed.
 */
package blackboard.platform.monitor.memory.impl;

import blackboard.platform.monitor.impl.AbstractMonitorService;
import blackboard.platform.monitor.memory.MemoryMonitor;
import blackboard.platform.monitor.memory.MemoryMonitorService;
import blackboard.platform.monitor.memory.MemoryPoolInfo;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.AbstractList;
import java.util.LinkedList;
import java.util.List;

public class MemoryMonitorServiceImpl extends
    AbstractMonitorService<MemoryMonitor> implements MemoryMonitorService
{
  public MemoryMonitorServiceImpl()
  {
    // Create all the monitors we're going to use in this service.
    initMonitors();
  }

  /**
   * Builds a new list on each call, in the order ManagementFactory reports the pools.
   */
  public List<String> getMemoryPoolNames()
  {
    List<String> poolNames = new LinkedList<String>();

    for (MemoryPoolMXBean bean : ManagementFactory.getMemoryPoolMXBeans())
    {
      poolNames.add(bean.getName());
    }

    return poolNames;
  }

  /**
   * The list is a view that creates a new PoolWrapper on each get, so two gets of one index give
   * distinct objects; add and set throw UnsupportedOperationException, as AbstractList does by
   * default.
   */
  public List<MemoryPoolInfo> getMemoryPools()
  {
    return new InfoWrapperList(ManagementFactory.getMemoryPoolMXBeans());
  }

  /**
   * Scans the registered monitors in turn, comparing names exactly; a null name matches nothing
   * and so ends in the exception.
   */
  public MemoryMonitor getMonitor(String poolName)
      throws IllegalArgumentException
  {
    for (MemoryMonitor m : getRegisteredMonitors())
    {
      if (m.getPoolName().equals(poolName))
      {
        return m;
      }
    }

    throw new IllegalArgumentException("No memory monitor defined for \""
        + poolName + "\" memory pool!");
  }

  /**
   * Method for creating all the MemoryMonitor objects after the set of memory
   * pool beans has been obtained.
   */
  private void initMonitors()
  {
    List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();

    for (MemoryPoolMXBean pool : pools)
    {
      addMonitor(new MemoryMonitorImpl(pool));
    }
  }

  /**
   * Used simply as a way to wrap the MXBeans with something that's simpler to
   * check.
   */
  private static class InfoWrapperList extends AbstractList<MemoryPoolInfo>
  {
    private final List<MemoryPoolMXBean> _pools;

    public InfoWrapperList(List<MemoryPoolMXBean> pools)
    {
      _pools = pools;
    }

    @Override
    public MemoryPoolInfo get(int index)
    {
      return new PoolWrapper(_pools.get(index));
    }

    @Override
    public int size()
    {
      return _pools.size();
    }
  }

  private static class PoolWrapper implements MemoryPoolInfo
  {
    private final MemoryPoolMXBean _pool;

    public PoolWrapper(MemoryPoolMXBean pool)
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
  }
}
