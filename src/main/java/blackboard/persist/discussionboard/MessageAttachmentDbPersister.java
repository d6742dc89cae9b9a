/*
 * Declares database writes for message attachments: saving one, and deleting by the attachment's
 * own id or by the id of the message it belongs to. Each operation has a twin taking a caller's
 * Connection. Default.getInstance fetches the persister registered under TYPE from the database
 * persistence manager.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface MessageAttachmentDbPersister extends Persister
{
  public static final String TYPE = "MessageAttachmentDbPersister";

  public void persist(MessageAttachment target) throws ValidationException, PersistenceException;
  public void persist(MessageAttachment target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Here id is a message id, not an attachment id, even though it shares its parameter name with
   * deleteById.
   */
  public void deleteByMessageId(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteByMessageId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static MessageAttachmentDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (MessageAttachmentDbPersister) bbPM.getPersister(TYPE);
    }
  }
}
