/*
 * Loads plug-in records from the plugins table through PlugInDbMap.MAP. It can load every record
 * for a given virtual installation, or one record by id on a connection the caller supplies.
 * refreshCache reads nothing from the table; it asks the plug-in manager to reinitialise.
 */
package blackboard.platform.plugin.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInDbLoader;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

public class PlugInDbLoaderImpl
    extends NewBaseDbLoader<PlugIn>
    implements
    PlugInDbLoader
{
  @SuppressWarnings("unchecked")
  public List<PlugIn> loadAll(VirtualInstallation vi)
      throws PersistenceException
  {
    BbDatabase db = BbDatabase.getInstance(vi);
    Connection conn = null;
    List<PlugIn> list;

    try
    {
      // loadAll takes its own connection from that installation's database. The finally block
      // releases it whether the load succeeds or fails, and any failure is rethrown as
      // PersistenceException.
      conn = db.getConnectionManager().getConnection();
      SimpleSelectQuery ssq = new SimpleSelectQuery(PlugInDbMap.MAP);
      list = super.loadList(ssq, conn);
    }
    catch (Exception e)
    {
      throw new PersistenceException("PlugInDbLoaderImpl.loadAll()", e);
    }
    finally
    {
      db.getConnectionManager().releaseConnection(conn);
    }
    return list;
  }

  public void refreshCache()
      throws PersistenceException
  {
    PlugInManager pMgr = PlugInManagerFactory.getInstance();
    pMgr.reInit();
  }

  public String getCacheFileName()
  {
    return "plugin_synch.db";
  }

  public PlugIn loadById(Id id, Connection con)
      throws KeyNotFoundException,
        PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PlugInDbMap.MAP);
    query.addWhere("id", id);
    // The connection belongs to the caller and is not released here.
    return super.loadObject(query, con);
  }
}
