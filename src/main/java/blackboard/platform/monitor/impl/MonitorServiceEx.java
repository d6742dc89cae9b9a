package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.Monitor;
import blackboard.platform.monitor.MonitorService;

import java.util.Collection;

/**
 * A MonitorService that also keeps a registry of the monitors it hands out.
 */
public interface MonitorServiceEx<T extends Monitor<?>> extends MonitorService<T>
{
  /**
   * Returns a collection of all the registered monitors.
   */
  Collection<T> getRegisteredMonitors();
  
  /**
   * Gives the monitor registry a hook to use for the given monitor.
   */
  void addMonitor(T monitor);
  
  /**
   * Allows the registry to remove the given monitor from its registry.
   */
  void removeMonitor(T monitor);
}
