/*
 * A timer task that writes queued tracking events into each virtual installation's database. For
 * each queue it reloads the enabled flag from that installation's system registry and detaches the
 * current event list. It then inserts every event on one connection with auto-commit off and
 * commits once. A failure rolls back that installation's batch, logs it, releases the connection
 * and moves on to the next queue.
 */
package blackboard.platform.tracking;

import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.impl.TrackingEventDbMap;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;

public class TrackingManagerTask extends TimerTask
{
  public void run()
  {
    ConnectionManager conMgr = null;
    Connection conn = null;
    TrackingEvent te;
    InsertProcedureQuery insert = null;
    TrackingEventManager trMgr;

    try
    {
      trMgr = TrackingEventManagerFactory.getInstance();
    }
    catch (Throwable e)
    {
      // Without the service there are no queues to drain, so the run ends silently.
      return;
    }
    Iterator<TrackingEventManager.ViEventQueue> it = trMgr._viQueueTable.values().iterator();
    while (it.hasNext())
    {
      try
      {
        TrackingEventManager.ViEventQueue vq = it.next();
        VirtualInstallation vi = trMgr._viMgr.getVirtualInstallationByBbuid(vq._bbuid);
        BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vi);

        SystemRegistryEntryDbLoader regLoader = (SystemRegistryEntryDbLoader)bbpm.getLoader("SystemRegistryEntryDbLoader");
        try
        {
          // The flag is reread on every run, so turning tracking on or off takes effect at the
          // next run; any failure to load it disables posting.
          vq._enabled = DbUtil.ynToBoolean(regLoader.loadByKey(TrackingEventManager.TR_ENABLED_KEY).getPersistentValue());
        }
        catch (Throwable e)
        {
          vq._enabled = false;
        }

        ArrayList<TrackingEvent> tempQueue = vq._queue;
        // After the swap, new posts go to the fresh list while this run drains the detached one.
        synchronized (vq)
        {
          vq._queue = new ArrayList<TrackingEvent>();
        }

        conMgr = ((DatabaseContainer)bbpm.getContainer()).getBbDatabase().getConnectionManager();
        conn = conMgr.getConnection();
        // With auto-commit off, each installation's batch is one transaction: with 5 events and a
        // failure on the third, the rollback undoes the first two inserts.
        conn.setAutoCommit(false);

        while (!tempQueue.isEmpty())
        {
          // Removing from index 0 inserts events in the order they were posted.
          te = tempQueue.remove(0);
          insert = new InsertProcedureQuery(TrackingEventDbMap.MAP, te);
          bbpm.runDbQuery(insert, conn);
        }

        conn.commit();
      }
      catch (Throwable t)
      {
        // After the rollback and log, the loop continues with the next installation's queue.
        DbUtil.rollbackConnection(conn);
        LogServiceFactory.getInstance().logError(t.getMessage(), t);
      }
      finally
      {
        // conMgr and conn are cleared after release, so a later failure before a new connection
        // does not touch the previous one.
        if (conMgr != null)
        {
          conMgr.releaseConnection(conn);
        }
        conMgr = null;
        conn = null;
      }
    }
  }
}
