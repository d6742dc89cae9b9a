/*
 * Declares lookups for message labels by label id, by message id or by forum id, each with an
 * optional caller-supplied Connection. Default.getInstance obtains the implementation from the
 * database persistence manager under a key equal to TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Interfaces are implicitly abstract and their methods implicitly public abstract, so the explicit
 * modifiers here have no effect.
 */
public abstract interface MessageLabelDbLoader extends Loader
{
  public static final String TYPE = "MessageLabelDbLoader";

  public abstract MessageLabel loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract MessageLabel loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Lookup by message id returns at most one MessageLabel, while loadByForumId returns a BbList;
   * the KeyNotFoundException declared here lets callers handle a message with no label.
   */
  public abstract MessageLabel loadByMessageId(Id messageId)
    throws KeyNotFoundException, PersistenceException;

  public abstract MessageLabel loadByMessageId(Id messageId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<MessageLabel> loadByForumId(Id forumId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<MessageLabel> loadByForumId(Id forumId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static MessageLabelDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Each call asks the factory again, and the cast fails with ClassCastException if the key
      // maps to another type.
      return (MessageLabelDbLoader)bbPM.getLoader("MessageLabelDbLoader");
    }
  }
}
