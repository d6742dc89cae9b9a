/*
 * Declares a single query, which returns the module-admin records for one user id, and
 * Default.getInstance returns the loader the manager gives for TYPE.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleAdmin;
import java.util.List;

/**
 * Loads the modules users administer as delegated administrators.
 */
public interface ModuleAdminDbLoader extends Loader
{
  public static final String TYPE = "ModuleAdminDbLoader";

  /**
   * Declares only PersistenceException, not KeyNotFoundException, and has no Connection form.
   */
  List<ModuleAdmin> loadByUserId(Id userId) throws PersistenceException;

  public static final class Default
  {
    public static ModuleAdminDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleAdminDbLoader) pm.getLoader(TYPE);
    }
  }
}
