/*
 * Declares the database persister for portal modules: save a module or delete one by id, each with
 * an overload that takes a caller's Connection so several calls can share one connection. Callers
 * get the implementation through Default.getInstance, which asks the database persistence manager
 * for the persister registered under TYPE.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Module;
import java.sql.Connection;

/**
 * Saves and deletes portal modules.
 */
public interface ModuleDbPersister extends Persister
{
  public static final String TYPE = "ModuleDbPersister";

  void persist(Module target) throws ValidationException, PersistenceException;
  void persist(Module target, Connection con) throws ValidationException, PersistenceException;
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ModuleDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if whatever is registered under TYPE does not implement
      // this interface.
      return (ModuleDbPersister) pm.getPersister(TYPE);
    }
  }
}
