/*
 * Holds a monitor's listeners and dispatches events to them, either on the caller's thread or
 * through a single-thread executor owned by this instance. fireEvent filters listeners on the
 * caller's thread, then passes each remaining listener to the EventHandler. A static shutdown flag
 * and executor registry are shared by all instances.
 */
package blackboard.platform.monitor.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.monitor.MonitorEvent;
import blackboard.platform.monitor.MonitorEventFilter;
import blackboard.platform.monitor.MonitorListener;
import blackboard.util.ExecutorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MonitorSupport<E extends MonitorEvent<?>, L extends MonitorListener> implements ThreadFactory
{
  public static interface EventHandler<E, L>
  {
    void fireEvent(E event, L listener);
  }

  public MonitorSupport(EventHandler<E, L> handler)
  {
    this(handler, true);
  }
  
  public MonitorSupport(EventHandler<E, L> handler, boolean async)
  {
    _handler = handler;
    // _executor is still null here, so setAsync's unregister step does nothing during
    // construction.
    setAsync(async);
  }

  public static void shutdown()
  {
    // Static: once set, isMonitoring returns false for every instance.
    _shuttingDown = true;
    ExecutorFactory.shutdown();
  }

  public final boolean isAsync()
  {
    return _async;
  }

  public final void setAsync(boolean async)
  {
    // Shuts down the executor from any earlier async setting before replacing it.
    ExecutorFactory.unregister(_executor);
    _executor = null;
    _async = async;
    if (_async)
    {
      // Each async instance gets its own executor, so one monitor's events are delivered one at a
      // time in submission order.
      _executor = ExecutorFactory.getExecutor();
    }
  }

  public synchronized void close()
  {
    _listeners.clear();
    // isClosed alone keeps isMonitoring false even if listeners are added later.
    _isClosed = true;
  }

  public boolean isClosed()
  {
    return _isClosed;
  }

  public int numListeners()
  {
    return _listeners.size();
  }

  public long numEvents()
  {
    return _numEvents;
  }

  public void addMonitorListener(L listener)
  {
    _listeners.add(listener);
  }

  public void removeMonitorListener(L listener)
  {
    _listeners.remove(listener);
  }

  public final void fireEvent(E event)
  {
    fireEvent(event, getListeners());
  }

  public final void fireEvent(E event, Collection<L> listeners)
  {
    // Filtering happens before queuing, so filters see the listener set as of this call.
    listeners = filterListeners(event, listeners);
    if (isAsync())
    {
      _executor.execute(new AsyncEvent(event, listeners));
    }
    else
    {
      fireEventNow(event, listeners);
    }
  }

  @SuppressWarnings("unchecked")
  public Collection<L> filterListeners(E event, Collection<L> listeners)
  {
    // Example: A is a filter that rejects, B is a plain listener, and C is a filter whose accepts
    // throws; the result is [B].
    List<L> notifiees = new LinkedList<L>();
    for (L listener : listeners)
    {
      try
      {
        if (listener instanceof MonitorEventFilter)
        {
          if (((MonitorEventFilter) listener).accepts(event))
          {
            notifiees.add(listener);
          }
        }
        else
        {
          notifiees.add(listener);
        }
      }
      catch (Throwable t)
      {
        // MonitorOverride marks this thread as not monitoring while the log call runs; the failing
        // listener is dropped for this event only.
        MonitorOverride.log(t.getMessage(), t, LogService.Verbosity.DEBUG);
      }
    }
    return notifiees;
  }

  public Collection<L> getListeners()
  {
    // A live read-only view of the listener set; each iteration walks a snapshot, so concurrent
    // add or remove does not disturb it.
    return Collections.unmodifiableCollection(_listeners);
  }

  public boolean isMonitoring()
  {
    // All four must hold: not shutting down, not closed, at least one listener, and no override on
    // the current thread.
    return !_shuttingDown && !isClosed() && numListeners() > 0 && MonitorOverride.isMonitoring();
  }

  @Override
  public Thread newThread(Runnable r)
  {
    return new Thread(r, _handler.getClass().getSimpleName());
  }

  private void fireEventNow(E event, Collection<L> listeners)
  {
    // Counted at delivery, so with async dispatch the count rises on the executor thread after
    // fireEvent has returned.
    ++_numEvents;
    for (L listener : listeners)
    {
      // Nothing catches here: if the handler throws, later listeners in this batch are not called.
      _handler.fireEvent(event, listener);
    }
  }

  private final Set<L> _listeners = new CopyOnWriteArraySet<L>();
  private boolean _isClosed = false;
  private long _numEvents = 0;
  private boolean _async = true;
  private static boolean _shuttingDown = false;
  private ExecutorService _executor = null;
  private EventHandler<E, L> _handler;

  private class AsyncEvent implements Runnable
  {
    public AsyncEvent(E event, Collection<L> listeners)
    {
      _asyncEvent = event;
      _asyncListeners = new ArrayList<L>(listeners);
    }

    public void run()
    {
      fireEventNow(_asyncEvent, _asyncListeners);
    }

    private final E _asyncEvent;
    private final Collection<L> _asyncListeners;
  }

  private static class ExecutorFactory
  {
    public static synchronized ExecutorService getExecutor()
    {
      // A new executor on each call, recorded so the static shutdown can reach it.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      _executors.add(executor);
      return executor;
    }

    public static synchronized void unregister(ExecutorService executor)
    {
      if (null == executor)
      {
        return;
      }
      ExecutorUtil.shutdown(executor);
      _executors.remove(executor);
    }

    public static void shutdown()
    {
      synchronized (_executors)
      {
        for (ExecutorService executor : _executors)
        {
          ExecutorUtil.shutdown(executor);
        }
      }
    }

    private static Set<ExecutorService> _executors = new HashSet<ExecutorService>();
  }
}
