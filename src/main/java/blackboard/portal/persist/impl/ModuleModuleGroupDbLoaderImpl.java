/*
 * Reads rows of the module_module_group table, which links a module to a module group, into
 * ModuleModuleGroup objects. Each lookup builds a SimpleSelectQuery over
 * ModuleModuleGroupDbMap.MAP, adds equality conditions on mapped property names, and hands the
 * query to the inherited loadObject or loadList. Each overload without a Connection forwards a
 * null Connection to its counterpart.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.persist.ModuleModuleGroupDbLoader;

import java.sql.Connection;
import java.util.List;

public class ModuleModuleGroupDbLoaderImpl extends NewBaseDbLoader<ModuleModuleGroup> implements
    ModuleModuleGroupDbLoader
{
  public ModuleModuleGroupDbLoaderImpl()
  {
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbLoader#loadById(blackboard.persist.Id)
   */
  public final ModuleModuleGroup loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null Connection; the two-argument form builds the query.
    return loadById(id, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbLoader#loadById(blackboard.persist.Id,
   *      java.sql.Connection)
   */
  public final ModuleModuleGroup loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleModuleGroupDbMap.MAP);

    // "id" is the property name registered in ModuleModuleGroupDbMap, where it maps to the pk1
    // column; it is not a raw column name.
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbLoader#loadByModuleId(blackboard.persist.Id)
   */
  public List<ModuleModuleGroup> loadByModuleId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByModuleId(id, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbLoader#loadByModuleId(blackboard.persist.Id,
   *      java.sql.Connection)
   */
  public List<ModuleModuleGroup> loadByModuleId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleModuleGroupDbMap.MAP);

    // "ModuleId" maps to module_pk1, so every link row for the module matches. The list form is
    // used because one module can be linked to several groups.
    query.addWhere("ModuleId", id);

    return super.loadList(query, con);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbLoader#loadByModuleIdAndModuleGroupId(blackboard.persist.Id,
   *      blackboard.persist.Id)
   */
  public ModuleModuleGroup loadByModuleIdAndModuleGroupId(Id moduleId, Id moduleGroupId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByModuleIdAndModuleGroupId(moduleId, moduleGroupId, null);
  }

  /**
   * @see blackboard.portal.persist.ModuleModuleGroupDbLoader#loadByModuleIdAndModuleGroupId(blackboard.persist.Id,
   *      blackboard.persist.Id, java.sql.Connection)
   */
  public ModuleModuleGroup loadByModuleIdAndModuleGroupId(Id moduleId, Id moduleGroupId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleModuleGroupDbMap.MAP);

    // Both conditions go on the same query, so a row must match the module and the group together.
    // The single-object load fits because the pair names one link.
    query.addWhere("ModuleId", moduleId);
    query.addWhere("ModuleGroupId", moduleGroupId);

    return super.loadObject(query, con);
  }

}
