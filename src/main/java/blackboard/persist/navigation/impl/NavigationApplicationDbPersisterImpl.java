/*
 * Writes and deletes navigation application rows through the shared NavigationApplicationDbMap.
 * After each write or delete that returns normally, it asks the persistence manager to refresh the
 * loader named "NavigationApplicationDbLoader", the name the loader uses for its cache keys. If
 * the database step throws, no refresh is requested.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbPersister;

import java.sql.Connection;

public class NavigationApplicationDbPersisterImpl extends NewBaseDbPersister<NavigationApplication>
  implements NavigationApplicationDbPersister
{
  public void persist(NavigationApplication target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(NavigationApplication target, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(NavigationApplicationDbMap.MAP, target, con);

    notifyCache();
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(NavigationApplicationDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);

    notifyCache();
  }

  private void notifyCache()
    throws PersistenceException
  {
    // This name must stay identical to the one in the loader's CacheKey and FilterCacheByLoader
    // calls, so that the refresh targets those entries.
    this._pm.refreshLoader("NavigationApplicationDbLoader");
  }
}
