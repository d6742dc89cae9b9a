/*
 * Reads mon_db_sql rows of SQL text, elapsed value and type for one database id over a time
 * window, returning them as DbSqlData in ascending ts order. Unlike the pool and cache loaders, it
 * has no query for distinct ids. Connection and error handling match theirs. Exceptions are
 * printed and the list gathered so far is returned, and finally closes the statement and releases
 * the connection.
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

public class MonitorDbSqlLoader implements MonitorLoader
{	
	
	/**
	 * Created on the first getInstance call; the constructor is public, so it need not be the only
	 * instance.
	 */
	private static MonitorDbSqlLoader _loader = null;
	
	public static MonitorDbSqlLoader getInstance()
	{
		if(_loader == null)
		{
			_loader = new MonitorDbSqlLoader();
		}
		
		return _loader;
	}
	
	public MonitorDbSqlLoader()
	{
		
	}
	
	private static final String SELECT_BY_DATABASEID = "SELECT * FROM mon_db_sql WHERE database_id = ? and ts >= ? and ts <= ? ORDER BY ts ASC";
	
	public List<DbSqlData> loadByDatabaseId(String id, Date start, Date end)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		List<DbSqlData> dataList = new ArrayList<DbSqlData>();	
		
		try
		{	
			conn = MonitorConnectionUtil.getConnection();
			stmt = conn.prepareStatement(SELECT_BY_DATABASEID);
			stmt.setString(1, id);
			// The window is inclusive at both ends; for example, a row stamped exactly at end is
			// returned.
			stmt.setTimestamp(2, new Timestamp(start.getTime()));
			stmt.setTimestamp(3, new Timestamp(end.getTime()));

			ResultSet rs = stmt.executeQuery();
			
			while(rs.next())
			{
				DbSqlData dsd = new DbSqlData();
				dsd.setTimestamp(rs.getTimestamp("ts"));
				dsd.setDatabaseId(rs.getString("database_id"));
				dsd.setSchemaId(rs.getString("schema_id"));
				// elapsed is read as an int and sql_text and type as strings; a NULL elapsed
				// becomes 0.
				dsd.setElapsed(rs.getInt("elapsed"));
				dsd.setSqlText(rs.getString("sql_text"));
				dsd.setType(rs.getString("type"));
				dataList.add(dsd);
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
	 * Holder for one mon_db_sql row, with no logic beyond its getters and setters.
	 */
	public static class DbSqlData
	{
		private Timestamp _ts;
		private String _databaseId;
		private String _schemaId;
		private int _elapsed;
		private String _sqlText;
		private String _type;
	  
		public int getElapsed()
		{
			return _elapsed;
		}

		public void setElapsed(int elapsed)
		{
			this._elapsed = elapsed;
		}

		public String getSqlText()
		{
			return _sqlText;
		}

		public void setSqlText(String text)
		{
			this._sqlText = text;
		}

		public String getType()
		{
			return _type;
		}

		public void setType(String type)
		{
			this._type = type;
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
