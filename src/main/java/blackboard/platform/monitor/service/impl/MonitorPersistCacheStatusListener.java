/*
 * Persists cache statistics events as rows in mon_cache, throttled per cache name.
 * cacheStatsUpdated looks up the time of the last successful insert for the event's cache in
 * _cacheMap. It writes a row only when there is no earlier insert or at least _throttle
 * milliseconds have passed. Disposal and emptying events are ignored. The map is updated only
 * after execute succeeds, and SQL errors are swallowed silently.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;
import blackboard.platform.monitor.cache.CacheStatusEvent;
import blackboard.platform.monitor.cache.CacheStatusListener;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MonitorPersistCacheStatusListener implements CacheStatusListener
{

  private BufferedWriter _out;

  /**
   * Minimum gap in milliseconds, measured by wall-clock time, between stored rows for the same
   * cache name.
   */
  private final long _throttle;
  /**
   * Keyed by cache name and holding the wall-clock time of the last successful insert; synchronized,
   * as the monitors of several caches share this listener.
   */
  private final Map<String, Long> _cacheMap;

  private static final String INSERT_SQL = "INSERT INTO mon_cache ( "
    + "ts, cache_name, disk_buf_size, time_to_idle, time_to_live, "
    + "disk_hit, elem_in_mem, event_count, hit_count, miss_count"
    + " ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

  public MonitorPersistCacheStatusListener( long throttle )
  {
    _throttle = throttle;
    _cacheMap = Collections.synchronizedMap( new HashMap<String, Long>() );
  }

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.cache.CacheStatusListener#cacheDisposed(blackboard.platform.monitor.cache.CacheStatusEvent)
   */
  public void cacheDisposed( CacheStatusEvent event )
  {
    // do nothing
  }

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.cache.CacheStatusListener#cacheEmptied(blackboard.platform.monitor.cache.CacheStatusEvent)
   */
  public void cacheEmptied( CacheStatusEvent event )
  {
    // do nothing
  }

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.cache.CacheStatusListener#cacheStatsUpdated(blackboard.platform.monitor.cache.CacheStatusEvent)
   */
  public void cacheStatsUpdated( CacheStatusEvent event )
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      // Wall-clock milliseconds used only for throttling; the stored ts column takes the event's
      // own timestamp instead.
      long current = Calendar.getInstance().getTime().getTime();
      Long last = _cacheMap.get( event.getMonitor().getCacheName() );


      // With _throttle 60000, an event 30000 ms after the last insert for that cache is dropped,
      // and one 60000 ms after it is stored because the test is >=.
      if ((last == null) || ((current - last) >= _throttle))
      {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement(INSERT_SQL);
        stmt.setTimestamp(1, new Timestamp( event.getTimestamp() ));
        stmt.setString(2, event.getMonitor().getCacheName());
        stmt.setInt(3, event.getMonitor().getDiskBufferSize());
        stmt.setLong(4, event.getMonitor().getTimeToIdle());
        stmt.setLong(5, event.getMonitor().getTimeToLive());
        stmt.setLong(6, event.getMonitor().getNumDiskHits());
        stmt.setLong(7, event.getMonitor().getNumElementsInMemory());
        stmt.setLong(8, event.getMonitor().getNumEvents());
        stmt.setLong(9, event.getMonitor().getNumHits());
        stmt.setLong(10, event.getMonitor().getNumMisses());
        stmt.execute();
        // Recorded only after execute, so a failed insert leaves the cache eligible again on the
        // next event; storing current rather than the event time keeps the throttle on the wall
        // clock.
        _cacheMap.put( event.getMonitor().getCacheName(), current );
      }
    }
    catch( SQLException e )
    {
      // do nothing
    }
    finally
    {
      // When the throttle skips the insert, conn and stmt are still null, so these cleanup calls
      // receive null on that path.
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
