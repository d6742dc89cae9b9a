/*
 * Reads mon_session rows whose last access falls within a date range and turns each row into a
 * SessionData holder, ordered by last access from oldest to newest. A shared instance comes from
 * getInstance. The load borrows a connection from MonitorConnectionUtil and hands it back in
 * finally. On an error it prints the stack trace and returns the rows read before the failure, so
 * callers get a list that may be empty but is never null.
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

public class MonitorSessionLoader
  implements MonitorLoader
{
  private static MonitorSessionLoader _loader = null;

  public static MonitorSessionLoader getInstance()
  {
    // The instance is built on the first call, and later calls return that same object.
    if ( _loader == null)
      _loader = new MonitorSessionLoader();

    return _loader;
  }

  public List<SessionData> loadByLastAccess( Date start, Date end )
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    // The list is created before the query so that it can still be returned when getting the
    // connection or running the query fails.
    List<SessionData> dataList = new ArrayList<SessionData>();

    try {
      conn = MonitorConnectionUtil.getConnection();
      stmt = conn.prepareStatement(SELECT_BY_LASTACCESS);
      // Timestamps keep any time of day in start and end.
      stmt.setTimestamp(1, new Timestamp(start.getTime()));
      stmt.setTimestamp(2, new Timestamp(end.getTime()));

      ResultSet rs = stmt.executeQuery();
      while ( rs.next() ) {
        SessionData sd = new SessionData();
        sd.setTimestamp(rs.getTimestamp("ts"));
        sd.setSessionId(rs.getInt("session_id"));
        sd.setUsername(rs.getString("username"));
        sd.setLogin(rs.getTimestamp("login"));
        sd.setLastAccess(rs.getTimestamp("last_access"));
        dataList.add(sd);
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
   * Both bounds are inclusive. Example: with start 09:00 and end 10:00, a row at exactly
   * 10:00:00.000 is included and one at 10:00:00.001 is not.
   */
  private static final String SELECT_BY_LASTACCESS =
    "SELECT * FROM mon_session WHERE last_access >= ? and last_access <= ? ORDER BY last_access ASC";

  /**
   * Mutable holder for one mon_session row (ts, session_id, username, login and last_access),
   * filled through its setters by loadByLastAccess.
   */
  public static class SessionData
  {
    public int getSessionId()
    {
      return _sessionId;
    }
    public void setSessionId(int sessionId)
    {
      this._sessionId = sessionId;
    }
    public String getUsername()
    {
      return _username;
    }
    public void setUsername(String username)
    {
      this._username = username;
    }
    public Timestamp getLogin()
    {
      return _login;
    }
    public void setLogin(Timestamp login)
    {
      this._login = login;
    }
    public Timestamp getLastAccess()
    {
      return _lastAccess;
    }
    public void setLastAccess(Timestamp lastAccess)
    {
      this._lastAccess = lastAccess;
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
    private int _sessionId;
    private String _username;
    private Timestamp _login;
    private Timestamp _lastAccess;
  }
}
