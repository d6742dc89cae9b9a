/*
 * Declares reading one CourseToc from XML, given a DOM Element or an InputStream.
 * IllegalArgumentException is declared as well as PersistenceException. There is no list form and
 * no Default accessor.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.io.InputStream;
import org.w3c.dom.Element;

public interface CourseTocXmlLoader extends Loader
{
  public static final String TYPE = "CourseTocXmlLoader";

  CourseToc load(Element rootElement) throws IllegalArgumentException, PersistenceException;

  CourseToc load(InputStream is) throws IllegalArgumentException, PersistenceException;

}
