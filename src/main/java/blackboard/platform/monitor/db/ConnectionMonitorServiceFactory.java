package blackboard.platform.monitor.db;

import blackboard.platform.monitor.db.impl.ConnectionMonitorServiceImpl;

/**
 * Access to the database connection monitoring collector.
 */
public class ConnectionMonitorServiceFactory
{
  /**
   * Access to the service instance.
   *
   * @return the service; guaranteed to be non-{@code null}
   */
  public static ConnectionMonitorService getInstance()
  {
    // Built eagerly in the static initializer, so this never returns null and the same instance is
    // shared by every caller.
    return _instance;
  }


  /** The collector of all registered database connections. */
  private final static ConnectionMonitorService _instance = new ConnectionMonitorServiceImpl();
}
