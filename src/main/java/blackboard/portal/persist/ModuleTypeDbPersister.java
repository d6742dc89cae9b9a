/*
 * Declares saving of module types and their deletion by id, with Default.getInstance resolving the
 * implementation by TYPE through the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleType;
import java.sql.Connection;

/**
 * Saves and deletes module types.
 */
public interface ModuleTypeDbPersister extends Persister
{
  public static final String TYPE = "ModuleTypeDbPersister";

  void persist(ModuleType target) throws ValidationException, PersistenceException;
  void persist(ModuleType target, Connection con) throws ValidationException, PersistenceException;
  /**
   * Deletion is offered only with a Connection argument, whereas persist has both a
   * connection-less and a connection-taking form.
   */
  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ModuleTypeDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with ClassCastException if the object registered under TYPE is not a
      // ModuleTypeDbPersister.
      return (ModuleTypeDbPersister) pm.getPersister(TYPE);
    }
  }
}
