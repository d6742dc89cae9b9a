package blackboard.platform.monitor.db;

/**
 * Defines the complete SQL execution lifecycle and provides the real SQL statement
 * to these events.
 *
 */
public interface SQLExecutionListener extends ConnectionMonitorListener
{
  /**
   * Invoked when a SQL statement has successfully been executed and the
   * execution is done.
   *
   * @param event the SQL execution event
   */
  public void sqlExecuted(SQLExecutionEvent event);
  /**
   * Invoked when a SQL statement has been executed with an error and the
   * execution is done.
   *
   * @param event the SQL execution event
   */
  public void sqlErrorOccurred(SQLExecutionEvent event);
}
