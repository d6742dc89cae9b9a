/*
 * Logs executed statements and SQL errors into mon_db_sql, marking each row with type X for an
 * execution or E for an error. Both handlers first skip any statement containing INSERT INTO mon_,
 * which keeps the monitor's own writes from producing further rows. Executions are stored with
 * their elapsed time and SQL text, but only when the elapsed time is positive. Errors are stored
 * with elapsed 0 and the error's stack trace in place of the SQL text. There is no throttling, and
 * every exception is swallowed.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;
import blackboard.platform.monitor.db.SQLExecutionEvent;
import blackboard.platform.monitor.db.SQLExecutionListener;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

public class MonitorPersistDbSqlListener implements SQLExecutionListener
{

  private BufferedWriter _out;

  /**
   * Value of the type column for a timed execution row.
   */
  private static final String TYPE_EXEC = "X";
  /**
   * Value of the type column for an error row.
   */
  private static final String TYPE_ERR = "E";

  private static final String INSERT_SQL = "INSERT INTO mon_db_sql ( ts, schema_id, database_id, elapsed, sql_text, type ) VALUES ( ?, ?, ?, ?, ?, ? )";

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.db.SQLExecutionListener#sqlErrorOccurred(blackboard.platform.monitor.db.SQLExecutionEvent)
   */
  public void sqlErrorOccurred( SQLExecutionEvent event )
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      // skip the monitor's own inserts
      if( event.getSQL().indexOf("INSERT INTO mon_") >= 0 )
        return;

      conn = MonitorConnectionUtil.getConnection();
      stmt = conn.prepareStatement( INSERT_SQL );
      stmt.setTimestamp(1, new Timestamp( event.getTimestamp() ));
      stmt.setString(2, event.getDatabaseInstance());
      // database_id receives the database user here, not a database name.
      stmt.setString(3, event.getDatabaseUser());
      // Error events carry no timing, so elapsed is stored as 0.
      stmt.setLong(4, 0L);

      StringBuilder buf = new StringBuilder();

      // Writes one line per stack frame, each ending in a newline; the error's message itself is
      // not included.
      for( StackTraceElement element : event.getError().getStackTrace() )
      {
        buf.append( element.toString() + "\n" );
      }
      stmt.setString(5, buf.toString() ); 
      stmt.setString(6, TYPE_ERR);

      stmt.execute();
    }
    catch( Exception e )
    {
      // do nothing
    }
    finally
    {
      DbUtil.closeStatement(stmt);
      MonitorConnectionUtil.releaseConnection(conn);
    }


  }

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.db.SQLExecutionListener#sqlExecuted(blackboard.platform.monitor.db.SQLExecutionEvent)
   */
  public void sqlExecuted( SQLExecutionEvent event )
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      // skip the monitor's own inserts
      if( event.getSQL().indexOf("INSERT INTO mon_") >= 0 )
        return;

      // Executions reporting 0 ms or less are not stored, so every X row has a positive elapsed
      // value.
      if( event.getElapsedTime() > 0L )
      {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement( INSERT_SQL );
        stmt.setTimestamp(1, new Timestamp( event.getTimestamp() ));
        stmt.setString(2, event.getDatabaseInstance());
        stmt.setString(3, event.getDatabaseUser());
        stmt.setLong(4, event.getElapsedTime());
        // Execution rows store the SQL text as reported, whereas error rows hold the stack trace
        // in this column.
        stmt.setString(5, event.getSQL());
        stmt.setString(6, TYPE_EXEC);

        stmt.execute();
      }
    }
    catch( Exception e )
    {
      // do nothing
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
