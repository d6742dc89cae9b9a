package blackboard.platform.monitor.log;

import blackboard.platform.monitor.MonitorListener;

/**
 * Interface for {@link MonitorListener}s wishing to receive log event notifications.
 */
public interface LogMonitorListener extends MonitorListener
{
  /**
   * Invoked when a error is logged.
   * 
   * @param logMonitorEvent
   *          the encapsulated event information
   */
  public void errorLogged(LogMonitorEvent logMonitorEvent);

  /**
   * Invoked when a (non-error) informational message is logged.
   * 
   * @param logMonitorEvent
   *          the encapsulated event information
   */
  public void messageLogged(LogMonitorEvent logMonitorEvent);
}
