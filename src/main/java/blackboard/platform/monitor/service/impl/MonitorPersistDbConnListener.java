/*
 * Records connection-pool usage in mon_db_pool whenever a connection is acquired or released,
 * throttled per database name. Both handlers run the same steps. Each compares wall-clock time
 * with the last insert time held in _dbMap. If there is none, or at least _throttle milliseconds
 * have elapsed, it inserts the pool's minimum, current and maximum sizes and records the new time.
 * Acquire and release events share the one map, so a release can be throttled by a recent acquire
 * for the same database. Any exception is printed and swallowed.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;
import blackboard.platform.monitor.db.ConnectionMonitorEvent;
import blackboard.platform.monitor.db.ConnectionPoolListener;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MonitorPersistDbConnListener implements ConnectionPoolListener
{

  private BufferedWriter _out;

  /**
   * Minimum wall-clock gap in milliseconds between stored rows for one database name.
   */
  private final long _throttle;
  /**
   * Maps a database name to the wall-clock time of its last successful insert; wrapped as a
   * synchronized map so concurrent events can read and write it.
   */
  private final Map<String, Long> _dbMap;

  /**
   * schema_id takes the database instance and database_id the database name; min gets the pool
   * minimum, curr the connections in use and max the pool maximum.
   */
  private static final String INSERT_SQL = "INSERT INTO mon_db_pool ( ts, schema_id, database_id, min, curr, max ) VALUES ( ?, ?, ?, ?, ?, ? )";

  public MonitorPersistDbConnListener( long throttle )
  {
    _throttle = throttle;
    _dbMap = Collections.synchronizedMap( new HashMap<String, Long>() );
  }

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.db.ConnectionPoolListener#connectionAcquired(blackboard.platform.monitor.db.ConnectionMonitorEvent)
   */
  public void connectionAcquired( ConnectionMonitorEvent event )
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      long current = Calendar.getInstance().getTime().getTime();
      Long last = _dbMap.get( event.getDatabaseName() );
      // With _throttle 5000 and an insert at t=0 ms, an acquire at t=3000 is skipped and a release
      // at t=5000 is stored, since the difference equals the throttle.
      if ((last == null) || ((current - last) >= _throttle))
      {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement(INSERT_SQL);
        stmt.setTimestamp(1, new Timestamp( event.getTimestamp() ));
        stmt.setString(2, event.getDatabaseInstance());
        stmt.setString(3, event.getDatabaseName());
        stmt.setInt(4, event.getMinPoolSize());
        stmt.setInt(5, event.getConnectionUsage());
        stmt.setInt(6, event.getMaxPoolSize());
        stmt.execute();
        // Updated only after a successful execute, so a failed insert does not start a new
        // throttle window.
        _dbMap.put( event.getDatabaseName(), current );
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    finally
    {
      DbUtil.closeStatement(stmt);
      MonitorConnectionUtil.releaseConnection(conn);
    }

  }

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.db.ConnectionPoolListener#connectionReleased(blackboard.platform.monitor.db.ConnectionMonitorEvent)
   */
  public void connectionReleased( ConnectionMonitorEvent event )
  {
    // Same steps as connectionAcquired; the row does not record which kind of event produced it.
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      long current = Calendar.getInstance().getTime().getTime();
      Long last = _dbMap.get( event.getDatabaseName() );
      if ((last == null) || ((current - last) >= _throttle))
      {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement(INSERT_SQL);
        stmt.setTimestamp(1, new Timestamp( event.getTimestamp() ));
        stmt.setString(2, event.getDatabaseInstance());
        stmt.setString(3, event.getDatabaseName());
        stmt.setInt(4, event.getMinPoolSize());
        stmt.setInt(5, event.getConnectionUsage());
        stmt.setInt(6, event.getMaxPoolSize());
        stmt.execute();
        _dbMap.put( event.getDatabaseName(), current );
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    finally
    {
      DbUtil.closeStatement(stmt);
      MonitorConnectionUtil.releaseConnection(conn);
    }
  }

  /**
   * Any exception from closing the writer is swallowed.
   */
  public void close()
  {
    try
    {
      _out.close();
    }
    catch( Exception e )
    {
      // do nothing
    }
  }

}
