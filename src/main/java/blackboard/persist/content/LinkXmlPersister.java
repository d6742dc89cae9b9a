/*
 * Declares writing of one content link as a DOM element, created in the given Document and
 * returned.
 */
package blackboard.persist.content;

import blackboard.data.content.Link;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface LinkXmlPersister extends Persister
{
  public static final String TYPE = "LinkXmlPersister";

  Element persist(Link obj, Document doc) throws PersistenceException;

}
