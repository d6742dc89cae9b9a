package blackboard.platform.monitor.db;

/**
 * Defines the events associated with the connection pool.
 */
public interface ConnectionPoolListener extends ConnectionMonitorListener
{
  /**
   * Invoked when a connection is acquired from the connection pool.
   * You can use {@link DatabaseInfo#getConnectionUsage()} to move over local
   * threshold information.
   *
   * @param event the event
   */
  public void connectionAcquired(ConnectionMonitorEvent event);

  /**
   * Invoked when a connection is released back to the connection pool.
   * You can use {@link DatabaseInfo#getConnectionUsage()} to move over local
   * threshold information.
   *
   * @param event the event
   */
  public void connectionReleased(ConnectionMonitorEvent event);
}
