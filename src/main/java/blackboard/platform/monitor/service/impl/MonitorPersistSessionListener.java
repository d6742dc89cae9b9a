/*
 * Writes session monitor events to mon_session, one row for each event that passes a time
 * throttle. Both callbacks build the same five-column insert, borrow a connection from
 * MonitorConnectionUtil and hand it back in finally. Any exception is dropped silently, so a lost
 * row leaves no trace. The callbacks share one last-write time, so creations and endings count
 * against the same throttle.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;
import blackboard.platform.monitor.session.SessionMonitorEvent;
import blackboard.platform.monitor.session.SessionMonitorListener;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;

public class MonitorPersistSessionListener
  implements SessionMonitorListener
{
  private BufferedWriter _out;

  private final long _throttle;
  /**
   * Millisecond time of the latest successful insert, starting at construction. It only moves
   * after execute succeeds, so a failed insert does not hold back the next attempt.
   */
  private long _last;
  /**
   * Constructor
   */
  public MonitorPersistSessionListener(long throttle)
  {
    _throttle = throttle;
    _last = Calendar.getInstance().getTime().getTime();
  }

  /**
   * Implementation of {@link SessionMonitorListener#sessionCreated(SessionMonitorEvent)}.
   *
   * Write session monitor event info to the mon_session table.
   */
  public void sessionCreated(SessionMonitorEvent event)
  {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      long current = Calendar.getInstance().getTime().getTime();

      // Example: with throttle 5000 and the last write at 10000, an event at 12000 is skipped
      // because 2000 < 5000, and an event at 15000 is written.
      if ( current - _last >= _throttle ) {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement(INSERT_SQL);
        stmt.setTimestamp(1, new Timestamp(event.getTimestamp()));
        stmt.setInt(2, event.getSessionId());
        stmt.setString(3, event.getUserName());
        stmt.setTimestamp(4, new Timestamp(event.getLoginTime()));
        stmt.setTimestamp(5, new Timestamp(event.getLastAccessTime()));

        stmt.execute();

        // The time is read again after execute instead of reusing current, so the time the insert
        // took also counts toward the next gap.
        _last = Calendar.getInstance().getTime().getTime();
      }
    } catch (Exception e) {
      // ignore
    } finally {
      DbUtil.closeStatement(stmt);
      // This runs on every path, including the throttled path where no connection or statement was
      // taken and both are still null.
      MonitorConnectionUtil.releaseConnection(conn);
    }
  }

  /**
   * Insert a record into the mon_session table.
   */
  public void sessionEnded(SessionMonitorEvent event)
  {
    Connection conn = null;
    PreparedStatement stmt = null;

    try {
      long current = Calendar.getInstance().getTime().getTime();

      // The test and the shared _last are the same as in sessionCreated. An ending is stored in
      // the same row layout, so the columns do not say whether a session began or ended.
      if ( current - _last >= _throttle ) {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement(INSERT_SQL);
        stmt.setTimestamp(1, new Timestamp(event.getTimestamp()));
        stmt.setInt(2, event.getSessionId());
        stmt.setString(3, event.getUserName());
        stmt.setTimestamp(4, new Timestamp(event.getLoginTime()));
        stmt.setTimestamp(5, new Timestamp(event.getLastAccessTime()));

        stmt.execute();

        _last = Calendar.getInstance().getTime().getTime();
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
    "INSERT INTO mon_session ( ts, session_id, " +
      "username, login, last_access ) " +
      "VALUES ( ?, ?, ?, ?, ? )";


}
