/*
 * Declares writing of one CourseNavigationItem, or a list of them, to the Document the caller
 * passes, returned as a DOM Element.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CourseNavigationItemXmlPersister extends Persister
{
  public static final String TYPE = "CourseNavigationItemXmlPersister";

  Element persist(CourseNavigationItem obj, Document doc) throws PersistenceException;

  /**
   * A whole list yields one returned Element.
   */
  Element persistList(List<CourseNavigationItem> list, Document doc) throws PersistenceException;

}
