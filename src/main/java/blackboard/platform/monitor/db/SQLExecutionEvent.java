package blackboard.platform.monitor.db;

import java.sql.SQLException;

/**
 * Event describing the execution of some SQL statement.
 *
 */
public class SQLExecutionEvent extends ConnectionMonitorEvent
{
  /**
   * Creates the event instance.
   *
   * @param monitor     the database connection
   * @param stmt        the executed SQL statement
   * @param elapsedTime elapsed time to execute
   */
  public SQLExecutionEvent(ConnectionMonitor monitor, String stmt, long elapsedTime)
  {
    // The error stays null with this constructor; the monitor dispatches on that null to choose
    // sqlExecuted over sqlErrorOccurred.
    super(monitor);
    _sql = stmt;
    _elapsedTime = elapsedTime;
  }

  /**
   * Creates the event instance for this listener.
   *
   * @param monitor     the database connection
   * @param stmt        the executed SQL statement
   * @param elapsedTime elapsed time to execute
   * @param err         the SQL error if it occurred
   */
  public SQLExecutionEvent(ConnectionMonitor monitor, String stmt,
                           long elapsedTime, SQLException err)
  {
    this(monitor, stmt, elapsedTime);
    // A non-null error here routes the event to sqlErrorOccurred; passing null gives the same
    // result as the shorter constructor.
    _err = err;
  }

  /** Returns the SQL statement which has executed. */
  public String getSQL()                        { return _sql; }
  /** Returns the elapsed time to execute this statement in milliseconds. */
  public long getElapsedTime()                  { return _elapsedTime; }

  /** Returns the SQL error. Only when event comes from {@link SQLExecutionListener#sqlErrorOccurred(SQLExecutionEvent)}. */
  public SQLException getError()                { return _err; }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private final String _sql;
  /**
   * Units come from the caller; the monitor passes its millisecond argument straight through.
   */
  private final long   _elapsedTime;
  private SQLException _err = null;


}
