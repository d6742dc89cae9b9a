/*
 * Declares writing a Message as a DOM Element; the caller passes the Document because DOM nodes
 * are created through their owner document.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract interface MessageXmlPersister extends Persister
{
  public static final String TYPE = "MessageXmlPersister";

  public abstract Element persist(Message message, Document document)
    throws ValidationException, PersistenceException;
}
