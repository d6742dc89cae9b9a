/*
 * Stores the durations of completed long-running tasks in mon_task, throttled per task name.
 * longRunningTaskCompleted computes elapsed as completion time minus start time. It inserts the
 * task name and elapsed only when elapsed is positive and either no earlier insert for that name
 * is recorded or at least _throttle milliseconds of wall-clock time have passed. Start events only
 * go to the text writer, which is null here, so they produce no output. Exceptions are swallowed.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;
import blackboard.platform.monitor.task.LongRunningTaskEvent;
import blackboard.platform.monitor.task.LongRunningTaskListener;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MonitorPersistLongRunningTaskListener implements LongRunningTaskListener
{

  private final BufferedWriter _out;

  private final long _throttle;
  /**
   * Maps a task name to the wall-clock millisecond time of its last stored row.
   */
  private final Map<String, Long> _taskMap;

  private static final String INSERT_SQL = "INSERT INTO mon_task ( ts, name, elapsed ) VALUES ( ?, ?, ? )";

  public MonitorPersistLongRunningTaskListener( long throttle )
  {
    _throttle = throttle;
    _taskMap = new HashMap<String, Long>();
    _out = null;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.task.LongRunningTaskListener#longRunningTaskCompleted(blackboard.platform.monitor.task.LongRunningTaskEvent)
   */
  public void longRunningTaskCompleted( LongRunningTaskEvent event )
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      // A start of 1000 and a completion of 4500 give elapsed 3500; equal times give 0, and the
      // event is dropped.
      long elapsed = event.getCompletionTime() - event.getStartTime();
      long current = Calendar.getInstance().getTime().getTime();
      Long last = _taskMap.get( event.getTaskName() );
      // Both conditions must hold, so a zero or negative duration is never stored even when the
      // throttle allows it, and such an event leaves _taskMap unchanged.
      if ( ((last == null) || ((current - last) >= _throttle)) && (elapsed > 0L) )
      {
        conn = MonitorConnectionUtil.getConnection();
        stmt = conn.prepareStatement(INSERT_SQL);
        stmt.setTimestamp(1, new Timestamp( event.getTimestamp() ));
        stmt.setString(2, event.getTaskName());
        stmt.setLong(3, elapsed);
        stmt.execute();
        // Set only after a successful insert, so a failed insert does not open a new throttle
        // window.
        _taskMap.put( event.getTaskName(), current );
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

  /* (non-Javadoc)
   * @see blackboard.platform.monitor.task.LongRunningTaskListener#longRunningTaskStarted(blackboard.platform.monitor.task.LongRunningTaskEvent)
   */
  public void longRunningTaskStarted( LongRunningTaskEvent event )
  {
    try
    {
      // _out is final and assigned null in the constructor, so this branch does not write.
      if( null != _out )
        _out.write( "\nLONG_TASK_BEG" 
         + " | " + event.getTimestamp()
         + " | " + event.getTaskName()
        );
    }
    catch( Exception e )
    {
      // do nothing
    }
  }

  public void close()
  {
    try
    {
      if( null != _out )
        _out.close();
    }
    catch( Exception e )
    {
      // do nothing
    }
  }
  
}
