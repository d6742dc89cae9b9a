/*
 * Declares reading a discussion board Message from XML, either from an already parsed DOM Element
 * or from a raw InputStream; unlike the database interfaces here, it has no Default factory.
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Message;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public abstract interface MessageXmlLoader extends Loader
{
  public static final String TYPE = "MessageXmlLoader";

  public abstract Message load(Element element)
    throws IllegalArgumentException, PersistenceException;

  public abstract Message load(InputStream input)
    throws IllegalArgumentException, PersistenceException;
}
