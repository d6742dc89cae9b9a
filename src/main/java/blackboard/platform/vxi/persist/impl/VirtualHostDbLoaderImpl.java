/*
 * Loads virtual host rows from the administration database, either all of them or those of one
 * virtual installation, with queries built on VirtualHostDbMap. Both go through one helper that
 * borrows an administration connection for the query and gives it back afterwards.
 */
package blackboard.platform.vxi.persist.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.persist.VirtualHostDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads VirtualHost rows of the administration store through VirtualHostDbMap.
 */
public class VirtualHostDbLoaderImpl extends NewBaseDbLoader<VirtualHost> implements VirtualHostDbLoader
{
  public List<VirtualHost> loadAll() throws PersistenceException
  {
    return loadFromAdministrationStore(new SimpleSelectQuery(VirtualHostDbMap.MAP));
  }

  public List<VirtualHost> loadAllByVirtualInstallationId(Id viId) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(VirtualHostDbMap.MAP);
    // Filters on the VirtualInstallationId attribute, which the map ties to column
    // bb_instance_pk1.
    query.addWhere("VirtualInstallationId", viId);
    return loadFromAdministrationStore(query);
  }

  /**
   * The rows live in the administration store, whichever persistence manager handed out this
   * loader.
   */
  private List<VirtualHost> loadFromAdministrationStore(SimpleSelectQuery query) throws PersistenceException
  {
    Connection con = null;
    try
    {
      con = ConnectionManager.getAdministrationConnection();
      return super.loadList(query, con);
    }
    catch (ConnectionNotAvailableException e)
    {
      // A missing administration connection surfaces as PersistenceException, the only checked
      // exception callers handle.
      throw new PersistenceException(e);
    }
    finally
    {
      // Released only when obtained, including when the query itself fails.
      if (con != null)
        ConnectionManager.releaseAdministrationConnection(con);
    }
  }
}
