/*
 * Declares lookups of ModuleModuleGroup records linking modules to module groups: by record id,
 * all records of a module, or the one record for a module and group pair. Every lookup has a
 * Connection-taking twin for callers already holding a connection, and Default.getInstance returns
 * the implementation registered with the database persistence manager under TYPE.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleModuleGroup;
import java.sql.Connection;
import java.util.List;

/**
 * Loads the memberships of modules in module groups.
 */
public interface ModuleModuleGroupDbLoader extends Loader
{
  public static final String TYPE = "ModuleModuleGroupDbLoader";

  ModuleModuleGroup loadById(Id id) throws KeyNotFoundException, PersistenceException;
  ModuleModuleGroup loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a list because only the module is fixed; adding the group id narrows the result to the
   * single record of loadByModuleIdAndModuleGroupId.
   */
  List<ModuleModuleGroup> loadByModuleId(Id id) throws KeyNotFoundException, PersistenceException;
  List<ModuleModuleGroup> loadByModuleId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  ModuleModuleGroup loadByModuleIdAndModuleGroupId(Id moduleId, Id moduleGroupId) throws KeyNotFoundException, PersistenceException;
  ModuleModuleGroup loadByModuleIdAndModuleGroupId(Id moduleId, Id moduleGroupId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ModuleModuleGroupDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleModuleGroupDbLoader) pm.getLoader(TYPE);
    }
  }
}
