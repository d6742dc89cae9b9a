/*
 * Declares reading of one content link from XML, given a parsed DOM element or an input stream.
 * Both methods may throw IllegalArgumentException.
 */
package blackboard.persist.content;

import blackboard.data.content.Link;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.io.InputStream;
import org.w3c.dom.Element;

public interface LinkXmlLoader extends Loader
{
  public static final String TYPE = "LinkXmlLoader";

  Link load(Element rootElement) throws IllegalArgumentException, PersistenceException;

  Link load(InputStream is) throws IllegalArgumentException, PersistenceException;

}
