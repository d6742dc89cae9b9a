/*
 * Declares saving and deleting message labels, either by label id or by the id of the message they
 * belong to, with each operation available with or without a Connection. Default.getInstance looks
 * the implementation up in the database persistence manager.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public abstract interface MessageLabelDbPersister extends Persister
{
  public static final String TYPE = "MessageLabelDbPersister";

  /**
   * persist declares ValidationException, so an invalid label can be refused before it is written.
   */
  public abstract void persist(MessageLabel messageLabel)
    throws ValidationException, PersistenceException;

  public abstract void persist(MessageLabel messageLabel, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes by the owning message's id rather than the label's own id, and still declares
   * KeyNotFoundException.
   */
  public abstract void deleteByMessageId(Id messageId)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteByMessageId(Id messageId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static MessageLabelDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The key literal equals TYPE; a registered object of another type makes the cast throw
      // ClassCastException.
      return (MessageLabelDbPersister)bbPM.getPersister("MessageLabelDbPersister");
    }
  }
}
