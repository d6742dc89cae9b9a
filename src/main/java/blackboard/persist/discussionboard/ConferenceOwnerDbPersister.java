/*
 * Declares how ConferenceOwner records are written: a save, and deletes by owner id, course id or
 * group id, each with and without a java.sql.Connection. The nested Default class fetches the
 * implementation that the persistence manager holds under TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface ConferenceOwnerDbPersister extends Persister
{
  public static final String TYPE = "ConferenceOwnerDbPersister";

  public void persist(ConferenceOwner conferenceOwner) throws ValidationException, PersistenceException;
  public void persist(ConferenceOwner conferenceOwner, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The course-id and group-id deletes have the same names and signatures as
   * ConferenceDbPersister's.
   */
  public void deleteByCourseId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByGroupId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ConferenceOwnerDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Asks the persistence manager for a persister, not a loader, under TYPE and casts it; an
      // object of the wrong kind under that key throws ClassCastException.
      return (ConferenceOwnerDbPersister) bbPM.getPersister(TYPE);
    }
  }
}
