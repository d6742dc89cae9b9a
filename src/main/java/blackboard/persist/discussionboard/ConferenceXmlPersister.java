/*
 * Declares how discussion conferences are written into a DOM Document the caller supplies: one
 * conference, or a whole list, becomes an Element built with that document and returned to the
 * caller.
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Conference;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ConferenceXmlPersister extends Persister
{
  public static final String TYPE = "ConferenceXmlPersister";

  public Element persist(Conference obj, Document doc) throws PersistenceException;
  public Element persistList(List<Conference> list, Document doc) throws PersistenceException;
}
