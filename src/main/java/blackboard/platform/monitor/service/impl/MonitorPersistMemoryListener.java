/*
 * Writes memory-pool usage samples into mon_memory, which MonitorMemoryLoader reads back.
 * memoryStatsUpdated looks up the wall-clock time of the last insert for the event's pool in
 * _poolMap. When there is no earlier insert, or at least _throttle milliseconds have passed, it
 * inserts a row with the pool name, the memory type name and the init, used, max and committed
 * values. The map entry is updated after a successful execute, and all exceptions are swallowed.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;
import blackboard.platform.monitor.memory.MemoryMonitorEvent;
import blackboard.platform.monitor.memory.MemoryMonitorListener;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MonitorPersistMemoryListener implements MemoryMonitorListener
{

  private BufferedWriter _out;

  private final long _throttle;
  /**
   * Maps a pool name to the wall-clock time of its last stored row; synchronized so concurrent
   * events can share it.
   */
  private final Map<String, Long> _poolMap;

  private static final String INSERT_SQL = "INSERT INTO mon_memory ( "
    + "ts, pool_name, mem_type, init, used, max, comm"
    + " ) VALUES ( ?, ?, ?, ?, ?, ?, ? )";

  public MonitorPersistMemoryListener( long throttle )
  {
    _throttle = throttle;
    _poolMap = Collections.synchronizedMap( new HashMap<String, Long>() );
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.monitor.memory.MemoryMonitorListener#memoryStatsUpdated(blackboard.platform.monitor.memory.MemoryMonitorEvent)
   */
  public void memoryStatsUpdated( MemoryMonitorEvent event )
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      long current = Calendar.getInstance().getTime().getTime();
      Long last = _poolMap.get( event.getPoolName() );

      // With _throttle 60000 and a last insert at 100000, an event at 130000 is skipped and one at
      // 160000 is stored.
      if ((last == null) || ((current - last) >= _throttle))
      {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement(INSERT_SQL);
        stmt.setTimestamp(1, new Timestamp( event.getTimestamp() ));
        stmt.setString(2, event.getPoolName());
        // name() stores the enum constant's declared name, which does not depend on any toString
        // override.
        stmt.setString(3, event.getMemoryType().name());
        // The values are stored as long here, and MonitorMemoryLoader reads them back as long.
        stmt.setLong(4, event.getMemoryUsage().getInit() );
        stmt.setLong(5, event.getMemoryUsage().getUsed() );
        stmt.setLong(6, event.getMemoryUsage().getMax() );
        stmt.setLong(7, event.getMemoryUsage().getCommitted() );
        stmt.execute();
        // Keyed by pool name only, so two memory types reported under the same pool name share one
        // throttle window.
        _poolMap.put( event.getPoolName(), current );
      }
    }
    catch( Exception e )
    {
      // nothing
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
