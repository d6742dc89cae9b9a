/*
 * Declares a persister that writes a ModuleLayoutOrder, the module order of a layout, as a single
 * save, and Default.getInstance fetches it by TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleLayoutOrder;
import java.sql.Connection;

/**
 * Saves the module order of a layout in one go.
 */
public interface ModuleLayoutOrderDbPersister extends Persister
{
  public static final String TYPE = "ModuleLayoutOrderDbPersister";

  void persist(ModuleLayoutOrder target) throws ValidationException, PersistenceException;
  /**
   * Unlike the one-argument form, this overload declares no ValidationException, so callers using
   * it need not catch one.
   */
  void persist(ModuleLayoutOrder target, Connection con) throws PersistenceException;

  public static final class Default
  {
    public static ModuleLayoutOrderDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleLayoutOrderDbPersister) pm.getPersister(TYPE);
    }
  }
}
