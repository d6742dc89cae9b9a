/*
 * Writes and deletes ModuleModuleGroup link rows. Saving goes through the inherited doPersist with
 * ModuleModuleGroupDbMap.MAP. Each delete builds a DeleteProcedureQuery over the same map, adds
 * parameters named by mapped property, and runs it with runQuery. Overloads that take no
 * Connection forward null to the Connection form.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;

import java.sql.Connection;

public class ModuleModuleGroupDbPersisterImpl extends NewBaseDbPersister<ModuleModuleGroup> implements ModuleModuleGroupDbPersister
{
  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbPersister#persist(blackboard.portal.data.ModuleModuleGroup)
   */
  public void persist(ModuleModuleGroup target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbPersister#persist(blackboard.portal.data.ModuleModuleGroup, java.sql.Connection)
   */
  public void persist(ModuleModuleGroup target, Connection con) throws ValidationException, PersistenceException
  {
    // The map decides which properties are written, so a column change belongs in
    // ModuleModuleGroupDbMap, not here.
    super.doPersist(ModuleModuleGroupDbMap.MAP, target, con);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleModuleGroupDbMap.MAP);
    
    // Targets one link by its primary key, the "id" property mapped to pk1.
    query.addParameter("id", id);
    
    super.runQuery(query, con);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbPersister#deleteByModuleIdAndModuleGroupId(blackboard.persist.Id, blackboard.persist.Id)
   */
  public void deleteByModuleIdAndModuleGroupId(Id modId, Id mgId) throws PersistenceException
  {
    deleteByModuleIdAndModuleGroupId(modId, mgId, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbPersister#deleteByModuleIdAndModuleGroupId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteByModuleIdAndModuleGroupId(Id modId, Id mgId, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleModuleGroupDbMap.MAP);
    
    // Both ids go to one delete query. Compare deleteByModuleId below, which passes only ModuleId;
    // that is the call that covers all of a module's group links.
    query.addParameter("ModuleId", modId);
    query.addParameter("ModuleGroupId", mgId);
    
    super.runQuery(query, con);

  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbPersister#deleteByModuleId(blackboard.persist.Id)
   */
  public void deleteByModuleId(Id id) throws PersistenceException
  {
    deleteByModuleId(id, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbPersister#deleteByModuleId(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteByModuleId(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleModuleGroupDbMap.MAP);
    
    // Only the module id is passed, so no group id narrows this delete.
    query.addParameter("ModuleId", id);
    
    super.runQuery(query, con);
  }

}
