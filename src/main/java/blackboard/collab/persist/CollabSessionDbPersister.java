/*
 * Declares saving and deleting of classroom sessions, each as a pair of overloads whose second
 * form takes a java.sql.Connection. Default.getInstance fetches the registered persister by TYPE
 * from the database persistence manager and casts it.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface CollabSessionDbPersister extends Persister
{
  public static final String TYPE = "CollabSessionDbPersister";

  public void persist(CollabSession target) throws ValidationException, PersistenceException;
  public void persist(CollabSession target, Connection con) throws ValidationException, PersistenceException;
  /**
   * Archives have their own deleteBySessionId in CollabArchiveDescriptorDbPersister; this
   * interface declares nothing about them.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CollabSessionDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabSessionDbPersister) bbPM.getPersister(TYPE);
    }
  }
}
