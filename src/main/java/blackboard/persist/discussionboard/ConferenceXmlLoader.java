/*
 * Declares how discussion conferences are read from XML, either from a DOM element already parsed
 * or from an input stream. Each source can yield one conference or a BbList of several, and TYPE
 * holds this loader kind's name.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.io.InputStream;
import org.w3c.dom.Element;

public interface ConferenceXmlLoader extends Loader
{
  public static final String TYPE = "ConferenceXmlLoader";

  public Conference load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public Conference load(InputStream is) throws IllegalArgumentException, PersistenceException;
  public BbList<Conference> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public BbList<Conference> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
