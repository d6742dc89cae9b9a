package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleDbPersister;
import java.sql.Connection;

/**
 * Saves portal modules (plain SQL insert) and deletes them through module_rm; each write refreshes the module loader cache.
 */
public class ModuleDbPersisterImpl extends NewBaseDbPersister<Module> implements ModuleDbPersister
{
  public ModuleDbPersisterImpl()
  {
    super(false);
  }

  public void persist(Module target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Module target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(ModuleDbMap.MAP, target, con);
    // Refreshes the "ModuleDbLoader" loader so later loads see the saved module. This runs only
    // after doPersist returns without throwing.
    _pm.refreshLoader("ModuleDbLoader");
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes through the module_rm procedure, which also drops the rows that hang on it.
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete is keyed by the "id" property and runs as a procedure call rather than a plain
    // delete.
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
    // The same refresh as after persist. It is skipped if runQuery throws.
    _pm.refreshLoader("ModuleDbLoader");
  }
}
