/*
 * Declares persisting and deleting of virtual classroom servers, each in a plain form and in a
 * form that also takes a java.sql.Connection. Default.getInstance fetches the persister registered
 * under TYPE from the database persistence manager and casts it; the cast throws
 * ClassCastException if something else is registered under that key.
 */
package blackboard.collab.vc.persist;

import blackboard.collab.vc.data.VcServer;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface VcServerDbPersister extends Persister
{
  /**
   * Key that getInstance passes to getPersister.
   */
  public static final String TYPE = "VcServerDbPersister";

  public void persist(VcServer target) throws ValidationException, PersistenceException;
  public void persist(VcServer target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static VcServerDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (VcServerDbPersister) bbPM.getPersister(TYPE);
    }
  }
}
