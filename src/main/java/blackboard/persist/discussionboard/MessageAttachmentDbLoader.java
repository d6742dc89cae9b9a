/*
 * Declares lookup of message attachments: one attachment by its own id, one by its parent message,
 * or every attachment in a forum as a BbList. Each lookup comes with and without a caller's
 * Connection. Default.getInstance returns the implementation the database persistence manager
 * holds under this loader's name.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Loader for files attached to discussion messages.
 */
public abstract interface MessageAttachmentDbLoader extends Loader
{
  public static final String TYPE = "MessageAttachmentDbLoader";

  public abstract MessageAttachment loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract MessageAttachment loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a single attachment per message; an absent attachment is reported via KeyNotFoundException.
   */
  public abstract MessageAttachment loadByMessageId(Id messageId)
    throws KeyNotFoundException, PersistenceException;

  public abstract MessageAttachment loadByMessageId(Id messageId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Covers all messages of the forum, so it returns a list where the message lookup returns a
   * single object.
   */
  public abstract BbList<MessageAttachment> loadByForumId(Id forumId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<MessageAttachment> loadByForumId(Id forumId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static MessageAttachmentDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The literal is the same text as TYPE, so renaming one without the other breaks this
      // lookup.
      return (MessageAttachmentDbLoader)bbPM.getLoader("MessageAttachmentDbLoader");
    }
  }
}
