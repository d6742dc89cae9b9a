package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.Monitor;
import blackboard.platform.monitor.MonitorService;

public final class MonitorUtil
{
  /**
   * Tells the monitor service that the monitor has initialized and can be referenced.
   * If the given service supports monitor registry, registers the monitor with it.
   * Returns the monitor object after registering.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Monitor<?>> T initMonitor(T monitor, MonitorService<T> service)
  {
    // Services without a registry are left untouched; the monitor is returned either way for
    // chaining.
    if (service instanceof MonitorServiceEx)
    {
      ((MonitorServiceEx<T>)service).addMonitor(monitor);
    }
    return monitor;
  }
  
  /**
   * Tells the monitor service that the monitor is going away. If the given service
   * supports monitor registry, allows the service to remove its reference to the monitor
   * and also closes the monitor if it implements <code>MonitorEx</code>.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Monitor<?>> void closeMonitor(T monitor, MonitorService<T> service)
  {
    // Removed from the registry before closing so the registry never lists a monitor that is
    // already closed.
    if (service instanceof MonitorServiceEx)
    {
      ((MonitorServiceEx<T>)service).removeMonitor(monitor);
    }
    if (monitor instanceof MonitorEx)
    {
      ((MonitorEx<?>)monitor).close();
    }
  }

  private MonitorUtil()
  {
  }
}
