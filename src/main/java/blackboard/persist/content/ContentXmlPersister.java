/*
 * Declares writing one Content as a DOM Element. The caller's Document is passed in because DOM
 * nodes are created through their owner document.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ContentXmlPersister
  extends Persister
{

  /**
   * The type identifier for this persister.
   */
  String TYPE = "ContentXmlPersister";

  Element persist(Content content, Document doc)
    throws ValidationException, PersistenceException;
}
