/*
 * Declares how Conference records are written: a save, deletes by conference id, owner id, course
 * id or group id, and a move to a new position, each in a form with and without a
 * java.sql.Connection. The nested Default class returns the implementation that the persistence
 * manager holds under TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface ConferenceDbPersister extends Persister
{
  public static final String TYPE = "ConferenceDbPersister";

  public void persist(Conference target) throws ValidationException, PersistenceException;
  public void persist(Conference target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * deleteByOwnerId, deleteByCourseId and deleteByGroupId each take one Id, named id in all three,
   * so only the method name tells what that Id refers to.
   */
  public void deleteByOwnerId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByOwnerId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByCourseId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByGroupId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void reposition(Id confId, int newPosition) throws KeyNotFoundException, PersistenceException;
  public void reposition(Id confId, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Calls getPersister rather than getLoader, so TYPE is looked up among persisters. The cast
     * throws ClassCastException if the object found is not a ConferenceDbPersister.
     */
    public static ConferenceDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ConferenceDbPersister) bbPM.getPersister(TYPE);
    }
  }
}
