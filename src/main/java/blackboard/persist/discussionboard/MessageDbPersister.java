/*
 * Declares the write side for discussion board messages: saving a whole message, deleting one
 * message or all messages of a forum, and the narrower saves named for lifecycle with thread lock
 * and for hit count. Each operation has a form with and a form without a caller-supplied
 * Connection. Default.getInstance fetches the registered implementation from the database
 * persistence manager.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface MessageDbPersister extends Persister
{
  public static final String TYPE = "MessageDbPersister";

  void persist(Message message)
    throws ValidationException, PersistenceException;

  void persist(Message message, Connection con)
    throws ValidationException, PersistenceException;

  void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Declares KeyNotFoundException just as deleteById does, so callers handle it even for the
   * forum-wide delete.
   */
  void deleteByForumId(Id forumId)
    throws KeyNotFoundException, PersistenceException;

  void deleteByForumId(Id forumId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Both narrow saves take a full Message and declare ValidationException, so the message passed
   * in can be rejected before anything is written.
   */
  void saveMessageLifeCycleAndThreadLock(Message message, Connection con)
    throws ValidationException, PersistenceException;

  void saveMessageLifeCycleAndThreadLock(Message message)
    throws ValidationException, PersistenceException;

  void saveMessageHitCount(Message message)
    throws ValidationException, PersistenceException;

  void saveMessageHitCount(Message message, Connection con)
    throws ValidationException, PersistenceException;

  public static final class Default
  {
    public static MessageDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Uses getPersister rather than getLoader; the literal key equals TYPE, and a registered
      // object of another type makes the cast throw ClassCastException.
      return (MessageDbPersister)bbPM.getPersister("MessageDbPersister");
    }
  }
}
