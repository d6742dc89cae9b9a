/*
 * Declares reading one Content either from an already parsed DOM Element or from a raw input
 * stream. Both methods list the unchecked IllegalArgumentException alongside PersistenceException.
 */
package blackboard.persist.content;

import blackboard.data.content.Content;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface ContentXmlLoader
  extends Loader
{

  /**
   * The type identifier for this loader.
   */
  String TYPE = "ContentXmlLoader";


  Content load(Element element)
    throws IllegalArgumentException, PersistenceException;

  Content load(InputStream is)
    throws IllegalArgumentException, PersistenceException;
}
