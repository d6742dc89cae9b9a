/*
 * Reads recorded cache statistics from the mon_cache table of the statistics database: the
 * distinct cache names, and one cache's rows within a time window. Each query borrows a connection
 * from MonitorConnectionUtil, closes its statement and releases the connection in finally, and
 * returns a list that is empty when nothing matches. Any exception is printed and swallowed, so
 * callers get whatever rows were read before it instead of an error.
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

public class MonitorCacheStatusLoader implements MonitorLoader
{

	/**
	 * Created on the first getInstance call and reused after that; the public constructor still
	 * lets callers make their own.
	 */
	private static MonitorCacheStatusLoader _loader = null;
	
	public static MonitorCacheStatusLoader getInstance()
	{
		if(_loader == null)
		{
			_loader = new MonitorCacheStatusLoader();
		}
		
		return _loader;
	}
	
	public MonitorCacheStatusLoader()
	{
		
	}
	
	private static final String SELECT_CACHENAMES = "SELECT DISTINCT cache_name FROM mon_cache";
	
	public List<String> loadCacheNames()
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		List<String> dataList = new ArrayList<String>();

		try
		{	
			conn = MonitorConnectionUtil.getConnection();	  
			// If getConnection returned null, this call throws and the catch below leaves the list
			// empty.
			stmt = conn.prepareStatement(SELECT_CACHENAMES);
		
			ResultSet rs = stmt.executeQuery();
		
			while(rs.next())
			{
				dataList.add(rs.getString("cache_name"));
			}		  
		}
		catch(Exception e)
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
	
	private static final String SELECT_BY_CACHENAME = "SELECT * FROM mon_cache WHERE cache_name = ? and ts >= ? and ts <= ? ORDER BY ts ASC";
	
	/**
	 * Both bounds are inclusive, and rows come back oldest first. A null start or end throws
	 * inside the try, so an empty list is returned.
	 */
	public List<CacheStatData> loadByCacheName(String name, Date start, Date end)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		List<CacheStatData> dataList = new ArrayList<CacheStatData>();		
		
		try
		{	  
			conn = MonitorConnectionUtil.getConnection();
			stmt = conn.prepareStatement(SELECT_BY_CACHENAME);
		
			stmt.setString(1, name);
			// setTimestamp passes the full date and time, so ts is compared including the time part.
			stmt.setTimestamp(2, new Timestamp(start.getTime()));
			stmt.setTimestamp(3, new Timestamp(end.getTime()));

			ResultSet rs = stmt.executeQuery();
			while(rs.next())
			{
				// Each row becomes one CacheStatData: elem_in_mem maps to numElements, event_count
				// to numEvents, and hit_count and miss_count to numHit and numMiss. getInt gives 0
				// for a SQL NULL.
				CacheStatData csd = new CacheStatData();
				csd.setTimestamp(rs.getTimestamp("ts"));
				csd.setCacheName(rs.getString("cache_name"));
				csd.setDiskHit(rs.getInt("disk_hit"));
				csd.setNumElements(rs.getInt("elem_in_mem"));
				csd.setNumEvents(rs.getInt("event_count"));
				csd.setNumHit(rs.getInt("hit_count"));
				csd.setNumMiss(rs.getInt("miss_count"));			
				dataList.add(csd);			
			}		  
		}
		catch(Exception e)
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
	 * Plain holder for one mon_cache row; fields keep their defaults (null, 0) until set.
	 */
	public static class CacheStatData
	{
		private Timestamp _ts;
		private String _cacheName;
		private int _diskHit;
		private int _numElements;
		private int _numEvents;
		private int _numHit;
		private int _numMiss;
		
		public String getCacheName()
		{
			return _cacheName;
		}

		public void setCacheName(String name)
		{
			this._cacheName = name;
		}

		public int getDiskHit()
		{
			return _diskHit;
		}

		public void setDiskHit(int hit)
		{
			this._diskHit = hit;
		}

		public int getNumElements()
		{
			return _numElements;
		}

		public void setNumElements(int elements)
		{
			this._numElements = elements;
		}

		public int getNumEvents()
		{
			return _numEvents;
		}

		public void setNumEvents(int events)
		{
			this._numEvents = events;
		}

		public int getNumHit()
		{
			return _numHit;
		}

		public void setNumHit(int hit)
		{
			this._numHit = hit;
		}

		public int getNumMiss()
		{
			return _numMiss;
		}

		public void setNumMiss(int miss)
		{
			this._numMiss = miss;
		}
		public void setTimestamp(Timestamp ts)
		{
			this._ts = ts;
		}
		public Timestamp getTimestamp()
		{
			return this._ts;
		}
	}		
	
}
