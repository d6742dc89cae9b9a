/*
 * Stores the elapsed time of completed system tasks in mon_task, keeping a separate throttle for
 * each task name. Start events are ignored. Each completion is checked against the last write time
 * for its own name, and a row is written only when enough time has passed and the task took a
 * positive number of milliseconds. Any exception is swallowed, and the connection is handed back
 * in finally.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;
import blackboard.platform.monitor.task.SystemTaskEvent;
import blackboard.platform.monitor.task.SystemTaskListener;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link SystemTaskListener}. Writes the results
 * of a SystemTask to the database.
 *
 */
public class MonitorPersistSystemTaskListener
  implements SystemTaskListener
{
  private BufferedWriter _out;

  private final long _throttle;
  /**
   * Maps each task name to the time of its last written row; a name with no entry passes the
   * throttle. Entries are never removed, so the map grows by one for each distinct name written.
   */
  private final Map<String,Long> _taskMap;
  /**
   * Constructor
   */
  public MonitorPersistSystemTaskListener(long throttle)
  {
    _throttle = throttle;
    _taskMap = new HashMap<String,Long>();
  }

  /**
   * Implements {@link SystemTaskListener#systemTaskStarted(SystemTaskEvent)}.
   *
   * Does nothing.
   */
  public void systemTaskStarted(SystemTaskEvent event)
  {
    // nothing
  }

  /**
   * Implements {@link SystemTaskListener#systemTaskCompleted(SystemTaskEvent)}.
   *
   * Writes an entry to the mon_task table for the given event.
   */
  public void systemTaskCompleted(SystemTaskEvent event)
  {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {

      long elapsed = event.getCompletionTime() - event.getStartTime();
      long current = Calendar.getInstance().getTime().getTime();

      Long last = _taskMap.get(event.getTaskName());

      // Example: with throttle 60000 and task "A" last written at 1000, an "A" completion at 30000
      // is skipped and one at 62000 is written, while the first completion of any other name is
      // written at once. An elapsed time of zero or less is never stored.
      if ( ( last == null || current - last >= _throttle ) && elapsed > 0 ) {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement(INSERT_SQL);
        stmt.setTimestamp(1, new Timestamp(event.getTimestamp()));
        stmt.setString(2, event.getTaskName());
        stmt.setLong(3, elapsed);
        stmt.execute();

        // Records the time read before the insert, and only after execute has succeeded.
        _taskMap.put(event.getTaskName(),current);
      }
    } catch (Exception e) {
      // ignore
    } finally {
      DbUtil.closeStatement(stmt);
      MonitorConnectionUtil.releaseConnection(conn);
    }
  }

  /**
   * Close the output stream.
   */
  public void close()
  {
    try {
      _out.close();
    } catch (Exception e) {
      // ignore
    }
  }

  private static final String INSERT_SQL =
    "INSERT INTO mon_task ( ts, name, elapsed ) VALUES ( ?, ?, ? )";

}
