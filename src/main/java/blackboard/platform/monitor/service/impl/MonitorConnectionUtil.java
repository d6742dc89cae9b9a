package blackboard.platform.monitor.service.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;

import java.sql.Connection;

/**
 * Hands out connections from the statistics database.
 */
public class MonitorConnectionUtil
{
	private static ConnectionManager getConnectionManager()
	{
		return BbDatabase.getStatisticsDefaultInstance()
				.getConnectionManager();
	}
	  
 
	/**
	 * Returns null instead of throwing, so callers fail later at prepareStatement and fall into
	 * their catch blocks.
	 */
	public static Connection getConnection()
	{
	  try
	  {
		return getConnectionManager().getConnection();
	  }
	  catch (Exception e)
	  {
	    return null;
	  }
	}
  
	/**
	 * Uses the same manager lookup as getConnection, even when the connection is null.
	 */
	public static void releaseConnection(Connection con)
	{
		getConnectionManager().releaseConnection(con);
	}

  
	
}
