/*
 * Declares the loader for module groups: all of them at once, or the single group tied to a portal
 * role, optionally on a caller-held Connection. Default.getInstance fetches the registered
 * implementation from the database persistence manager by TYPE.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleGroup;
import java.sql.Connection;
import java.util.List;

/**
 * Loads module groups.
 */
public interface ModuleGroupDbLoader extends Loader
{
  public static final String TYPE = "ModuleGroupDbLoader";

  List<ModuleGroup> loadAll() throws PersistenceException;
  /**
   * Yields a single group for the role, not a list, and declares KeyNotFoundException, which
   * loadAll does not.
   */
  ModuleGroup loadByPortalRoleId(Id portalRoleId) throws KeyNotFoundException, PersistenceException;
  ModuleGroup loadByPortalRoleId(Id portalRoleId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ModuleGroupDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleGroupDbLoader) pm.getLoader(TYPE);
    }
  }
}
