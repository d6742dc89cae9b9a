package blackboard.platform.monitor.service.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;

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
	 * A null connection (none was had) is left alone; one taken before the statistics database
	 * shut down (a monitor event delivered late) is closed, as its pool is gone.
	 */
	public static void releaseConnection(Connection con)
	{
		BbDatabase db = BbDatabase.getStatisticsDefaultInstance();
		if (con != null && db != null)
		{
			db.getConnectionManager().releaseConnection(con);
		}
		else if (con != null)
		{
			DbUtil.closeConnection(con);
		}
	}

  
	
}
