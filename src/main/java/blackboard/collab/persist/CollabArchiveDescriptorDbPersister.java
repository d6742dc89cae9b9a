/*
 * Declares the write operations for session archives: saving one descriptor, deleting one by its
 * own id, or deleting by a session id. Each has a second overload that also takes a
 * java.sql.Connection. Default.getInstance fetches the persister registered under TYPE from the
 * database persistence manager.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface CollabArchiveDescriptorDbPersister extends Persister
{
  public static final String TYPE = "CollabArchiveDescriptorDbPersister";

  public void persist(CollabArchiveDescriptor target) throws ValidationException, PersistenceException;
  public void persist(CollabArchiveDescriptor target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Here id is a session id, not an archive id. Both delete pairs use the same parameter name for
   * different keys.
   */
  public void deleteBySessionId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteBySessionId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CollabArchiveDescriptorDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabArchiveDescriptorDbPersister) bbPM.getPersister(TYPE);
    }
  }
}
