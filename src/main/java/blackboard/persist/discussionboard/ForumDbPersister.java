/*
 * Declares database writes for discussion forums: saving a forum, deleting one by id, deleting all
 * of a conference's forums, and moving a forum to a new position. Every operation has a twin that
 * runs on a caller's Connection. Default.getInstance obtains the persister registered under TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface ForumDbPersister extends Persister
{
  public static final String TYPE = "ForumDbPersister";

  public void persist(Forum target) throws ValidationException, PersistenceException;
  public void persist(Forum target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public void deleteByConferenceId(Id confId) throws KeyNotFoundException, PersistenceException;
  public void deleteByConferenceId(Id confId, Connection con) throws KeyNotFoundException, PersistenceException;
  public void reposition(Id forumId, int newPosition) throws KeyNotFoundException, PersistenceException;
  public void reposition(Id forumId, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Looks up the persister under TYPE and casts it; an object of another type under that name
     * fails the cast with ClassCastException.
     */
    public static ForumDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ForumDbPersister) bbPM.getPersister(TYPE);
    }
  }
}
