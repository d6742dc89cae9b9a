/*
 * Reads memory-pool samples back out of the mon_memory table that MonitorPersistMemoryListener
 * fills. loadPoolNames lists the distinct pool names, and loadByPoolName returns one pool's rows
 * within a time window, oldest first, each wrapped in a MemoryData value object. Both methods take
 * a connection from MonitorConnectionUtil, then close the statement and release the connection in
 * finally. On any exception they print the stack trace and return the rows collected so far, so
 * callers get a list that may be partial or empty rather than an exception.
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

public class MonitorMemoryLoader implements MonitorLoader
{

  /**
   * Created lazily and returned by getInstance; the loader has no other fields, so one instance
   * can serve every call.
   */
  private static MonitorMemoryLoader _loader = null;

  private static final String SELECT_POOLNAMES = "SELECT DISTINCT pool_name FROM mon_memory";
  /**
   * Both bounds are inclusive and rows come back in ascending ts order, so a sample taken exactly
   * at start or at end is included.
   */
  private static final String SELECT_BY_POOLNAME = "SELECT * FROM mon_memory WHERE pool_name = ? and ts >= ? and ts <= ? ORDER BY ts ASC";

  public static MonitorMemoryLoader getInstance()
  {
    // The instance is built on the first call, and later calls return that same object.
    if( _loader == null )
      _loader = new MonitorMemoryLoader();
    return _loader;
  }

  public List<String> loadPoolNames()
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    List<String> dataList = new ArrayList<String>();
    try
    {
      conn = MonitorConnectionUtil.getConnection();
      stmt = conn.prepareStatement(SELECT_POOLNAMES);
      ResultSet rs = stmt.executeQuery();
      while( rs.next() )
      {
        // DISTINCT in the query means each pool name appears once; the order is whatever the
        // database returns.
        dataList.add( rs.getString("pool_name") );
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
    return dataList;
  }

  /**
   * getTime is called on both start and end, so neither may be null; a NullPointerException there
   * is caught and yields an empty list.
   */
  public List<MonitorMemoryLoader.MemoryData> loadByPoolName( String pool, Date start, Date end )
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    List<MemoryData> dataList = new ArrayList<MemoryData>();
    try
    {
      conn = MonitorConnectionUtil.getConnection();
      stmt = conn.prepareStatement(SELECT_BY_POOLNAME);
      stmt.setString(1, pool);
      // Timestamps carry the time of day, so the bounds compare at full precision.
      stmt.setTimestamp(2, new Timestamp( start.getTime() ));
      stmt.setTimestamp(3, new Timestamp( end.getTime() ));
      ResultSet rs = stmt.executeQuery();
      while( rs.next() )
      {
        // A fresh MemoryData is built for each row, so the list holds one separate object per
        // sample.
        MemoryData md = new MemoryData();
        md.setTimestamp( rs.getTimestamp("ts") );
        md.setPoolName( rs.getString("pool_name") );
        md.setMemType( rs.getString("mem_type") );
        // The columns are read as long, as the listener stores the byte counts.
        md.setInit( rs.getLong("init") );
        md.setUsed( rs.getLong("used") );
        md.setMax( rs.getLong("max") );
        // The comm column holds the committed size, exposed as getCommitted.
        md.setCommitted( rs.getLong("comm") );
        dataList.add( md );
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
    return dataList;
  }


  /**
   * Memory data value object class.
   */
  public static class MemoryData
  {

    /**
     * Sample time taken from the ts column.
     */
    private Timestamp _ts;
    private String _poolName;
    private String _memType;
    private long _init;
    private long _used;
    private long _max;
    /**
     * Committed bytes, filled from the comm column.
     */
    private long _comm;

    public void setInit( long init )
    {
      _init = init;
    }
    public long getInit()
    {
      return _init;
    }
    public void setUsed( long used )
    {
      _used = used;
    }
    public long getUsed()
    {
      return _used;
    }
    public void setMax( long max )
    {
      _max = max;
    }
    public long getMax()
    {
      return _max;
    }
    public void setCommitted( long committed )
    {
      _comm = committed;
    }
    public long getCommitted()
    {
      return _comm;
    }
    public void setMemType( String memType )
    {
      _memType = memType;
    }
    public String getMemType()
    {
      return _memType;
    }
    public void setPoolName( String poolname )
    {
      _poolName = poolname;
    }
    public String getPoolName()
    {
      return _poolName;
    }
    public void setTimestamp( Timestamp ts )
    {
      _ts = ts;
    }
    public Timestamp getTimestamp()
    {
      return _ts;
    }

  }

}
