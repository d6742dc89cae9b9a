/*
 * Declares the lookups for portal modules on a caching loader. They range from single modules by
 * id or external reference to lists filtered by plug-in, module type, portal role, user or layout,
 * and Default.getInstance hands out the loader the manager returns for TYPE. Calls named heavy are
 * kept apart from the light ones, and most queries come in a pair, one with and one without a
 * caller-supplied Connection.
 */
package blackboard.portal.persist;

import blackboard.base.BbList;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Module;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Loads portal modules, cached; by id, ext ref, plug-in, role or user, and the modules a layout can still add.
 */
public interface ModuleDbLoader extends CachingLoader
{
  public static final String TYPE = "ModuleDbLoader";

  Module loadById(Id id) throws KeyNotFoundException, PersistenceException;
  Module loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Declares only PersistenceException, unlike heavyLoadById, so this signature does not report a
   * missing module through KeyNotFoundException.
   */
  Module heavyLoadByIdAndPortalRoles(Id moduleId, List<PortalRole> roles) throws PersistenceException;
  Module heavyLoadByIdAndPortalRoles(Id moduleId, List<PortalRole> roles, Connection con) throws PersistenceException;
  Module heavyLoadByIdAndUser(Id moduleId, Id userId) throws PersistenceException;
  Module heavyLoadByIdAndUser(Id moduleId, Id userId, Connection con) throws PersistenceException;
  Module loadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException;
  Module loadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException;
  Module heavyLoadById(Id id) throws KeyNotFoundException, PersistenceException;
  Module heavyLoadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Exists only with a Connection argument, and its name puts Heavy after load rather than before
   * it.
   */
  List<Module> loadHeavyByPluginId(Id pluginId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a BbList, while the other list queries in this interface return a plain List.
   */
  BbList<Module> loadAll() throws KeyNotFoundException, PersistenceException;
  BbList<Module> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
  List<Module> loadAllManageable() throws KeyNotFoundException, PersistenceException;
  List<Module> loadAllManageable(Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * This user query and its heavy form below have no Connection overload.
   */
  List<Module> loadAllForUser(Id userId) throws KeyNotFoundException, PersistenceException;
  List<Module> heavyLoadAllForUser(Id userId) throws KeyNotFoundException, PersistenceException;
  List<Module> loadAllEnabled() throws KeyNotFoundException, PersistenceException;
  List<Module> loadAllEnabled(Connection con) throws KeyNotFoundException, PersistenceException;
  List<Module> loadAllAddableForUser(final Id userId) throws KeyNotFoundException, PersistenceException;
  List<Module> loadAllAddableForUser(final Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes a layout id rather than a user id; loadAllAddableForUser above covers the user case.
   */
  List<Module> loadAllUserAddableByLayoutId(Id layoutId) throws KeyNotFoundException, PersistenceException;
  List<Module> loadAllUserAddableByLayoutId(Id layoutId, Connection con) throws KeyNotFoundException, PersistenceException;
  List<Module> heavyLoadAll() throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a map keyed by String, not by Id, so lookups in the result need a String key.
   */
  Map<String,Module> heavyLoadByListIds(List<Id> moduleIdList) throws KeyNotFoundException, PersistenceException;
  Map<String,Module> heavyLoadByListIds(List<Id> moduleIdList, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * This is the Connection form of heavyLoadAll, declared apart from its partner above.
   */
  List<Module> heavyLoadAll(Connection con) throws KeyNotFoundException, PersistenceException;
  List<Module> loadUnselectedByLayoutId(Id layoutId) throws KeyNotFoundException, PersistenceException;
  List<Module> loadUnselectedByLayoutId(Id layoutId, Connection con) throws KeyNotFoundException, PersistenceException;
  List<Module> loadDefaultUnselectedByLayoutId(Id layoutId) throws KeyNotFoundException, PersistenceException;
  List<Module> loadDefaultUnselectedByLayoutId(Id layoutId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Filters by a module type given as a plain String rather than a typed value.
   */
  List<Module> heavyLoadByModuleType(String mt) throws KeyNotFoundException, PersistenceException;
  List<Module> heavyLoadByModuleType(String mt, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ModuleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleDbLoader) pm.getLoader(TYPE);
    }
  }
}
