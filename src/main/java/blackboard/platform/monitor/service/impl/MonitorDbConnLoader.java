/*
 * Reads database connection-pool samples from the mon_db_pool table of the statistics database:
 * the distinct database ids, and one database's samples in a time window. It follows the same
 * pattern as the other loaders here. It borrows a connection, runs one prepared query and maps
 * rows into a list. Any exception is printed, and finally closes the statement and releases the
 * connection.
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

public class MonitorDbConnLoader implements MonitorLoader
{

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static MonitorDbConnLoader _loader = null;
	
	public static MonitorDbConnLoader getInstance()
	{
		if(_loader == null)
		{
			_loader = new MonitorDbConnLoader();
		}
		
		return _loader;
	}
	
	public MonitorDbConnLoader()
	{
		
	}
	
	private static final String SELECT_DATABASEIDS = "SELECT DISTINCT database_id FROM mon_db_pool";
	
	/**
	 * Ids come back in whatever order the database yields, since the query has no ORDER BY;
	 * DISTINCT removes duplicates.
	 */
	public List<String> loadDatabaseIds()
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		List<String> dataList = new ArrayList<String>();

		try
		{	
			conn = MonitorConnectionUtil.getConnection();	  
			stmt = conn.prepareStatement(SELECT_DATABASEIDS);
		
			ResultSet rs = stmt.executeQuery();
		
			while(rs.next())
			{
				dataList.add(rs.getString("database_id"));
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
	
	private static final String SELECT_BY_DATABASEID = "SELECT * FROM mon_db_pool WHERE database_id = ? and ts >= ? and ts <= ? ORDER BY ts ASC";
	
	/**
	 * Returns samples with start <= ts <= end, oldest first; an exception partway through leaves
	 * the rows mapped so far in the returned list.
	 */
	public List<DbConnData> loadByDatabaseId(String id, Date start, Date end)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		List<DbConnData> dataList = new ArrayList<DbConnData>();	
		
		try
		{	
		
			conn = MonitorConnectionUtil.getConnection();
			stmt = conn.prepareStatement(SELECT_BY_DATABASEID);
			stmt.setString(1, id);
			// Bound as full timestamps so the time of day is kept.
			stmt.setTimestamp(2, new Timestamp(start.getTime()));
			stmt.setTimestamp(3, new Timestamp(end.getTime()));

			ResultSet rs = stmt.executeQuery();
			while(rs.next())
			{
				// Column curr maps to current; min, curr and max are read with getInt, so a NULL
				// becomes 0.
				DbConnData dcd = new DbConnData();
				dcd.setTimestamp(rs.getTimestamp("ts"));
				dcd.setDatabaseId(rs.getString("database_id"));
				dcd.setSchemaId(rs.getString("schema_id"));
				dcd.setMin(rs.getInt("min"));
				dcd.setCurrent(rs.getInt("curr"));
				dcd.setMax(rs.getInt("max"));
				dataList.add(dcd);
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
	 * One mon_db_pool row: its timestamp, database and schema ids, and the min, curr and max
	 * values as stored.
	 */
	public static class DbConnData
	{
		private Timestamp _ts;
		private String _databaseId;
		private String _schemaId;
		private int _min;
		private int _curr;
		private int _max;
	  
		public void setCurrent(int curr)
		{
			this._curr = curr;
		}

		public int getCurrent()
		{
			return _curr;
		}

		public void setMax(int max)
		{
			this._max = max;
		}

		public int getMax()
		{
			return _max;
		}

		public void setMin(int min)
		{
			this._min = min;
		}

		public int getMin()
		{
			return _min;
		}

		public void setSchemaId(String schemaId)
		{
			this._schemaId = schemaId;
		}

		public String getSchemaId()
		{
			return _schemaId;
		}

		public void setDatabaseId(String databaseId)
		{
			this._databaseId = databaseId;
		}

		public String getDatabaseId()
		{
			return _databaseId;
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
