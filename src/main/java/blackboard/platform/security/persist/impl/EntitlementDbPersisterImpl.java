/*
 * Writes and deletes Entitlement rows through EntitlementDbMap. After each write that completes,
 * it asks the persistence manager to refresh the loader registered as
 * EntitlementDbLoaderImpl.TYPE, the name under which cached role entitlement lists are keyed. Each
 * method without a Connection delegates to its overload with a null connection.
 */
package blackboard.platform.security.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.EntitlementDbPersister;

import java.sql.Connection;

public class EntitlementDbPersisterImpl extends NewBaseDbPersister<Entitlement> implements EntitlementDbPersister
{
  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbPersister#init(blackboard.persist.BbPersistenceManager, blackboard.base.AppVersion)
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The create, modify and delete permissions are assigned before the base init runs; deleteById
    // checks the delete permission itself before running its query.
    _createPermission = new PersistPermission("Entitlement", "create");
    _modifyPermission = new PersistPermission("Entitlement", "modify");
    _deletePermission = new PersistPermission("Entitlement", "delete");
    setUseInsertProcedure(false);
    super.init(pm, appVersion);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.persist.EntitlementDbPersister#persist(blackboard.platform.security.Entitlement)
   */
  @Override
  public void persist(Entitlement target) throws ValidationException, PersistenceException
  {
    persist(target, (Connection)null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.persist.EntitlementDbPersister#persist(blackboard.platform.security.Entitlement, java.sql.Connection)
   */
  @Override
  public void persist(Entitlement target, Connection con) throws ValidationException, PersistenceException
  {
    // If doPersist throws, notifyCache is not reached, so the cache is refreshed only after a
    // write succeeds.
    super.doPersist(EntitlementDbMap.MAP, target, con);
    
    notifyCache();
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id,(Connection)null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The permission check comes first, so a caller without delete rights changes nothing and
    // triggers no refresh.
    SecurityUtil.checkPermission(_deletePermission);

    SimpleDeleteQuery query = new SimpleDeleteQuery(EntitlementDbMap.MAP);
    query.addWhere("id", id);

    super.runQuery(query, con);

    notifyCache();
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // private methods
  ///////////////////////////////////////////////////////////////////////////////////

  private void notifyCache() throws PersistenceException
  {
    // Refreshes by the loader's registered name rather than through a direct reference, matching
    // the TYPE used in that loader's cache keys.
    _pm.refreshLoader(EntitlementDbLoaderImpl.TYPE);
  }
}
