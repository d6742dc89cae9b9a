/*
 * Reads mon_task in two ways: the distinct task names recorded, and the rows for one name between
 * two times, ordered by ts from oldest to newest. A shared instance comes from getInstance. Each
 * query borrows a connection from MonitorConnectionUtil and hands it back in finally. On an error
 * it prints the stack trace and returns the rows read so far, so the result is a list that may be
 * empty but is never null.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonitorSystemTaskLoader
  implements MonitorLoader
{

  private static MonitorSystemTaskLoader _loader = null;

  public static MonitorSystemTaskLoader getInstance()
  {
    // The instance is built on the first call, and later calls return that same object.
    if ( _loader == null)
      _loader = new MonitorSystemTaskLoader();

    return _loader;
  }

  /**
   * Each recorded name appears once because of DISTINCT. The query has no ORDER BY, so the order
   * is whatever the database returns.
   */
  public List<String> loadTaskNames()
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    List<String> dataList = new ArrayList<String>();

    try {
      conn = MonitorConnectionUtil.getConnection();
      stmt = conn.prepareStatement(SELECT_TASKNAMES);

      ResultSet rs = stmt.executeQuery();
      while ( rs.next() ) {
        dataList.add(rs.getString("name"));
      }

    } catch ( Exception e ) {
      e.printStackTrace();
    } finally {
      DbUtil.closeStatement(stmt);
      MonitorConnectionUtil.releaseConnection(conn);
    }

    return dataList;
  }

  /**
   * pool is compared for exact equality with the name column. The ts range includes both ends, so
   * rows stamped exactly at start or end are returned.
   */
  public List<SystemTaskData> loadByTaskName( String pool, Date start, Date end )
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    List<SystemTaskData> dataList = new ArrayList<SystemTaskData>();

    try {
      conn = MonitorConnectionUtil.getConnection();
      stmt = conn.prepareStatement(SELECT_BY_TASKNAME);
      stmt.setString(1, pool);
      // Each bound goes to the driver as a Timestamp, keeping its time of day.
      stmt.setTimestamp(2, new Timestamp(start.getTime()));
      stmt.setTimestamp(3, new Timestamp(end.getTime()));

      ResultSet rs = stmt.executeQuery();
      while ( rs.next() ) {
        SystemTaskData std = new SystemTaskData();
        std.setTimestamp(rs.getTimestamp("ts"));
        std.setTaskName(rs.getString("name"));
        std.setElapsed(rs.getInt("elapsed"));
        dataList.add(std);
      }

    } catch ( Exception e ) {
      e.printStackTrace();
    } finally {
      DbUtil.closeStatement(stmt);
      MonitorConnectionUtil.releaseConnection(conn);
    }

    return dataList;
  }

  /**
   * Mutable holder for one mon_task row (ts, name and elapsed), filled through its setters by
   * loadByTaskName.
   */
  public static class SystemTaskData
  {
    public String getTaskName()
    {
      return _taskName;
    }
    public void setTaskName(String tasksName)
    {
      this._taskName = tasksName;
    }
    public int getElapsed()
    {
      return _elapsed;
    }
    public void setElapsed(int elapsed)
    {
      this._elapsed = elapsed;
    }
    public void setTimestamp(Timestamp ts)
    {
      this._ts = ts;
    }
    public  Timestamp getTimestamp()
    {
      return _ts;
    }

    private Timestamp _ts;
    private String _taskName;
    private int _elapsed;
  }

  private static final String SELECT_TASKNAMES =
    "SELECT DISTINCT name FROM mon_task";
  /**
   * Example: for name "A" from 08:00 to 09:00, rows for "A" stamped 08:00:00.000 through
   * 09:00:00.000 inclusive come back, sorted oldest first.
   */
  private static final String SELECT_BY_TASKNAME =
    "SELECT * FROM mon_task WHERE name = ? and ts >= ? and ts <= ? ORDER BY ts ASC";

}
