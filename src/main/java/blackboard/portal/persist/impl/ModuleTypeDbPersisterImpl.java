/*
 * Saves and deletes ModuleType rows. After each write it asks the persistence manager to refresh
 * the ModuleTypeDbLoader, so cached types are not served stale. The refresh runs only once the
 * database call returns; if doPersist or runQuery throws, notifyCache is skipped.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.ModuleType;
import blackboard.portal.persist.ModuleTypeDbPersister;

import java.sql.Connection;

public class ModuleTypeDbPersisterImpl extends NewBaseDbPersister<ModuleType> implements ModuleTypeDbPersister
{

  /**
   * @see blackboard.portal.persist.ModuleTypeDbPersister#persist(blackboard.portal.data.ModuleType)
   */
  public void persist(ModuleType target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleTypeDbPersister#persist(blackboard.portal.data.ModuleType, java.sql.Connection)
   */
  public void persist(ModuleType target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(ModuleTypeDbMap.MAP, target, con);
    // This type can sit in the cached loadAll list as well as in its own per-id and per-ext-ref
    // entries, which is why the refresh targets the loader as a whole.
    notifyCache();
  }
  
  /**
   * @see blackboard.portal.persist.ModuleTypeDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleTypeDbMap.MAP);

    query.addParameter("id", id);

    super.runQuery(query, con);
    // Without this refresh, loadById and loadAll could keep returning the deleted type from the
    // cache.
    notifyCache();

  }

  /**
   * Refreshes the cached data of the module type loader.
   *
   * @throws PersistenceException
   */
  private void notifyCache() throws PersistenceException
  {
    // Uses the same name that ModuleTypeDbLoaderImpl puts in its cache keys and its refreshCache
    // filter.
    _pm.refreshLoader("ModuleTypeDbLoader");
  }

}
