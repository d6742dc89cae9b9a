/*
 * Writes details of deadlocked threads to mon_thread_lock: thirteen columns taken from the event
 * and its thread info, including the top stack frame. The throttle is measured only from
 * construction time, because _last is final and is not updated after a write. Once the throttle
 * has elapsed, each later event is written. Any exception is swallowed, and the connection is
 * handed back in finally.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;
import blackboard.platform.monitor.thread.ThreadDeadlockListener;
import blackboard.platform.monitor.thread.ThreadMonitorEvent;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;

public class MonitorPersistThreadDeadlockListener
  implements ThreadDeadlockListener
{
  private BufferedWriter _out;

  private final long _throttle;
  /**
   * Set once to the construction time and never moved, so it is the single reference point for the
   * throttle test.
   */
  private final long _last;


  /**
   * Constructor
   */
  public MonitorPersistThreadDeadlockListener(long throttle)
  {
    _throttle = throttle;
    _last = Calendar.getInstance().getTime().getTime();
  }

  /**
   * Write the deadlocked thread's info to the mon_thread_lock table.
   *
   * @see blackboard.platform.monitor.thread.ThreadDeadlockListener#deadlockDetected(blackboard.platform.monitor.thread.ThreadMonitorEvent)
   */
  public void deadlockDetected(ThreadMonitorEvent event)
  {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      long current = Calendar.getInstance().getTime().getTime();

      // Example: with throttle 30000 and construction at time 0, a deadlock at 10000 is skipped
      // and every deadlock from 30000 onward is written. With the zero throttle the service passes
      // in, every deadlock is written.
      if ( current - _last >= _throttle ) {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement(INSERT_SQL);
        
        stmt.setTimestamp(1, new Timestamp(event.getTimestamp()));
        stmt.setInt(2, event.getSessionId());
        stmt.setLong(3, event.getThreadId());
        stmt.setString(4, event.getUserName());
        stmt.setString(5, event.getThreadInfo().getThreadName());
        stmt.setString(6, event.getThreadInfo().getLockName());
        stmt.setString(7, event.getThreadInfo().getLockOwnerName());
        stmt.setLong(8, event.getThreadInfo().getBlockedCount());
        stmt.setLong(9, event.getThreadInfo().getBlockedTime());
        stmt.setString(10, event.getThreadInfo().getThreadState().toString());
        stmt.setLong(11, event.getThreadInfo().getWaitedCount());
        stmt.setLong(12, event.getThreadInfo().getWaitedTime());
        // Only the first stack frame is stored. An empty stack array makes this index throw, and
        // the catch then discards the whole row.
        stmt.setString(13, event.getThreadInfo().getStackTrace()[0].toString());

        stmt.execute();

      }
    } catch (Exception e) {
      // ignore
    } finally {
      DbUtil.closeStatement(stmt);
      // This runs on every path, including the throttled one where conn and stmt are still null.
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
    "INSERT INTO mon_thread_lock ( ts, session_id, thread_id, " +
      "username, thread_name, lock_name, lock_owner, blocked_count, blocked_time, " +
      "thread_state, wait_count, wait_time, stacktrace ) " +
      "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

}
