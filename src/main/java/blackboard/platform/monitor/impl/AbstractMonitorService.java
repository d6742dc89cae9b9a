/*
 * Keeps a thread-safe registry of monitors: adds and removes go straight to a synchronized set,
 * and readers get a read-only copy.
 */
package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.Monitor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractMonitorService<T extends Monitor<?>> implements MonitorServiceEx<T>
{
  /**
   * @see blackboard.platform.monitor.impl.MonitorServiceEx#getRegisteredMonitors()
   */
  @Override
  public Collection<T> getRegisteredMonitors()
  {
    // Iterating a synchronized set needs its lock held, so the copy is taken under it; later adds
    // or removes do not show in the returned set.
    synchronized (_monitors)
    {
      return Collections.unmodifiableSet(new HashSet<T>(_monitors));
    }
  }

  /**
   * @see blackboard.platform.monitor.impl.MonitorServiceEx#addMonitor(blackboard.platform.monitor.Monitor)
   */
  @Override
  public void addMonitor(T monitor)
  {
    _monitors.add(monitor);
  }

  /**
   * @see blackboard.platform.monitor.impl.MonitorServiceEx#removeMonitor(blackboard.platform.monitor.Monitor)
   */
  @Override
  public void removeMonitor(T monitor)
  {
    _monitors.remove(monitor);
  }

  private final Set<T> _monitors = Collections.synchronizedSet(new HashSet<T>());
}
