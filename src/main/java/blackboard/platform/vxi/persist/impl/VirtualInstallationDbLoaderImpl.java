/*
 * Loads every virtual installation row from the administration database with
 * VirtualInstallationDbMap. The helper borrows an administration connection, runs the query on it
 * and returns it in every case.
 */
package blackboard.platform.vxi.persist.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.persist.VirtualInstallationDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads VirtualInstallation rows of the administration store through VirtualInstallationDbMap.
 */
public class VirtualInstallationDbLoaderImpl extends NewBaseDbLoader<VirtualInstallation> implements VirtualInstallationDbLoader
{
  public List<VirtualInstallation> loadAll() throws PersistenceException
  {
    return loadFromAdministrationStore(new SimpleSelectQuery(VirtualInstallationDbMap.MAP));
  }

  /**
   * The rows live in the administration store, whichever persistence manager handed out this
   * loader.
   */
  private List<VirtualInstallation> loadFromAdministrationStore(SimpleSelectQuery query) throws PersistenceException
  {
    Connection con = null;
    try
    {
      // If getting the connection throws, con stays null and nothing is released.
      con = ConnectionManager.getAdministrationConnection();
      return super.loadList(query, con);
    }
    catch (ConnectionNotAvailableException e)
    {
      // Wraps the unavailable connection so callers handle only PersistenceException.
      throw new PersistenceException(e);
    }
    finally
    {
      if (con != null)
        ConnectionManager.releaseAdministrationConnection(con);
    }
  }
}
