/*
 * Declares lookups of ModuleLayout records, which tie modules to layouts: by their own id, by
 * module, by layout, by the layout and module pair, and the defaults for a tab given a list of
 * portal roles. Three lookups come in pairs whose second form takes a Connection, while loadById
 * and loadByModuleId have only the connection-less form. Default.getInstance resolves the
 * implementation through the database persistence manager using TYPE.
 */
package blackboard.portal.persist;

import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleLayout;
import java.sql.Connection;
import java.util.List;

/**
 * Loads the places of modules on layouts.
 */
public interface ModuleLayoutDbLoader extends Loader
{
  public static final String TYPE = "ModuleLayoutDbLoader";

  ModuleLayout loadById(Id id) throws KeyNotFoundException, PersistenceException;
  List<ModuleLayout> loadByModuleId(Id moduleId) throws KeyNotFoundException, PersistenceException;
  List<ModuleLayout> loadByLayoutId(Id id) throws KeyNotFoundException, PersistenceException;
  List<ModuleLayout> loadByLayoutId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The layout and module ids together pick one placement, so this returns a single ModuleLayout
   * rather than a list.
   */
  ModuleLayout loadByLayoutIdAndModuleId(Id layoutId, Id moduleId) throws KeyNotFoundException, PersistenceException;
  ModuleLayout loadByLayoutIdAndModuleId(Id layoutId, Id moduleId, Connection con) throws KeyNotFoundException, PersistenceException;
  List<ModuleLayout> loadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles) throws KeyNotFoundException, PersistenceException;
  List<ModuleLayout> loadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ModuleLayoutDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleLayoutDbLoader) pm.getLoader(TYPE);
    }
  }
}
