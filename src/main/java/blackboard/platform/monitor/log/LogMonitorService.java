package blackboard.platform.monitor.log;

import blackboard.platform.monitor.MonitorService;

import java.util.List;

/**
 * Use to register and retrieve log monitors.
 * 
 * @see MonitorService
 */
public interface LogMonitorService extends MonitorService<LogMonitor>
{
  /**
   * @return the currently registered log names.
   */
  public List<String> getSupportedLogNames();

  /**
   * Returns the registered log monitor associated with the specified log name.
   * 
   * @param logName
   *          the log name for the requested monitor
   * 
   * @return the monitor for the specified log name
   * @throws IllegalArgumentException
   *           if there is no log monitor registered for the specified log name
   */
  public LogMonitor getMonitor(String logName)
      throws IllegalArgumentException;
}
