/*
 * Declares lookups of portal module types by external reference string, by id, by plug-in id, or
 * all at once. It extends CachingLoader instead of Loader, so the implementation is of the caching
 * kind, and loadByPluginId exists only in the form that takes a Connection. Default.getInstance
 * returns the loader registered under TYPE with the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleType;
import java.sql.Connection;
import java.util.List;

/**
 * Loads portal module types, cached.
 */
public interface ModuleTypeDbLoader extends CachingLoader
{
  public static final String TYPE = "ModuleTypeDbLoader";

  ModuleType loadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException;
  ModuleType loadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException;
  ModuleType loadById(Id id) throws KeyNotFoundException, PersistenceException;
  ModuleType loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Callers without a connection of their own have no overload here, unlike every other lookup in
   * this interface.
   */
  List<ModuleType> loadByPluginId(Id pluginId, Connection con) throws KeyNotFoundException, PersistenceException;
  List<ModuleType> loadAll() throws KeyNotFoundException, PersistenceException;
  List<ModuleType> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ModuleTypeDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleTypeDbLoader) pm.getLoader(TYPE);
    }
  }
}
