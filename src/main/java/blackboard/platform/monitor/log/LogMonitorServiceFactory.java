package blackboard.platform.monitor.log;

import blackboard.platform.monitor.log.impl.LogMonitorServiceImpl;

/**
 * Use to retrieve the {@link LogMonitorService}.
 */
public class LogMonitorServiceFactory
{
  /**
   * @return the instance of the {@link LogMonitorService}
   */
  public static LogMonitorService getInstance()
  {
    // The instance is created once when the class loads, so every caller shares the same registry
    // of log monitors.
    return _instance;
  }

  /**
   * The singleton instance.
   */
  private static final LogMonitorService _instance = new LogMonitorServiceImpl();
}
