/*
 * Thread monitor service backed by the platform ThreadMXBean, giving thread dumps, thread names
 * and monitor deadlocks as unmodifiable lists, and owning one ThreadMonitorImpl. Monitors
 * registered with it are stored wrapped, while getMonitor returns the raw ThreadMonitorImpl that
 * ThreadMonitorTask casts. MXBean queries run inside doPrivileged blocks.
 */
package blackboard.platform.monitor.thread.impl;

import blackboard.platform.monitor.impl.AbstractMonitorService;
import blackboard.platform.monitor.thread.ThreadMonitor;
import blackboard.platform.monitor.thread.ThreadMonitorListener;
import blackboard.platform.monitor.thread.ThreadMonitorService;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ThreadMonitorServiceImpl extends AbstractMonitorService<ThreadMonitor>
                                      implements ThreadMonitorService
{
  /**
   * Stack frames captured per thread in dumps and deadlock lists.
   */
  private final static int MAXIMUM_STACKTRACE_DEPTH = 20;
  private final ThreadMXBean _threadMXBean = ManagementFactory.getThreadMXBean();
  /**
   * Initialized before the constructor body runs, so addMonitor below receives a non-null monitor.
   */
  private final ThreadMonitorImpl _monitor = new ThreadMonitorImpl();

  public ThreadMonitorServiceImpl()
  {
    addMonitor(_monitor);
  }

  public List<String> getThreadNames()
  {
    // Names come from a dump taken now; later calls to get read that snapshot, not live threads.
    return new ThreadNameList(getThreadDump());
  }

  /**
   * Wraps potentially expensive thread dump into a sequential list of thread names.
   */
  private static class ThreadNameList extends AbstractList<String>
  {
    private final List<ThreadInfo> _threads;

    public ThreadNameList(List<ThreadInfo> threads)
    {
      _threads = threads;
    }

    @Override
    public String get(int index)
    {
      return _threads.get(index).getThreadName();
    }

    @Override
    public int size()
    {
      return _threads.size();
    }
  }

  public List<ThreadInfo> getThreadDump()
  {
    // Permission checks stop at this class rather than walking the caller's stack.
    return AccessController.doPrivileged(new PrivilegedAction<List<ThreadInfo>>()
    {
      public List<ThreadInfo> run()
      {
        long[] ids = _threadMXBean.getAllThreadIds();
        // A thread that ends between these two calls leaves a null entry in the list.
        return getThreadInfo(ids);
      }
    });
  }

  public List<ThreadInfo> getDeadlockedThreads()
  {
    return AccessController.doPrivileged(new PrivilegedAction<List<ThreadInfo>>()
    {
      public List<ThreadInfo> run()
      {
        // Detects only object monitor deadlocks, not java.util.concurrent locks, and returns null
        // when none exist.
        long[] ids = _threadMXBean.findMonitorDeadlockedThreads();
        return getThreadInfo(ids);
      }
    });
  }

  public ThreadMonitor getMonitor()
  {
    return _monitor;
  }

  @Override
  public void addMonitor(ThreadMonitor monitor)
  {
    // Registers a wrapper, so the stored entry is never the ThreadMonitorImpl instance itself.
    super.addMonitor(new ThreadMonitorWrapper(monitor));
  }

  private List<ThreadInfo> getThreadInfo(long[] ids)
  {
    // Covers the case where no deadlock is found.
    if(null == ids)
      return Collections.emptyList();

    // E.g. three ids give a fixed three-element list that rejects changes.
    return Collections.unmodifiableList(Arrays.asList(_threadMXBean.getThreadInfo(ids, MAXIMUM_STACKTRACE_DEPTH)));
  }

  /**
   * Every thread monitor registered with this service is wrapped, so that
   * only the {@link ThreadMonitor} interface of the monitor is exposed.
   */
  private static class ThreadMonitorWrapper implements ThreadMonitor
  {
    private final ThreadMonitor _delegate;

    public ThreadMonitorWrapper(ThreadMonitor delegate)
    {
      _delegate = delegate;
    }

    public void addMonitorListener(ThreadMonitorListener listener)
    {
      _delegate.addMonitorListener(listener);
    }

    public boolean isMonitoring()
    {
      return _delegate.isMonitoring();
    }

    public long getNumEvents()
    {
      return _delegate.getNumEvents();
    }

    public int getNumListeners()
    {
      return _delegate.getNumListeners();
    }

    public void removeMonitorListener(ThreadMonitorListener listener)
    {
      _delegate.removeMonitorListener(listener);
    }
  }
}
