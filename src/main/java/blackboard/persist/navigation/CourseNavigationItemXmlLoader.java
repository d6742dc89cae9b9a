/*
 * Declares reading of CourseNavigationItem objects from XML, either one item or a list, from a DOM
 * Element or an InputStream.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.io.InputStream;
import java.util.List;
import org.w3c.dom.Element;

/**
 * Unlike the database loaders, this has no Default accessor. Every method declares
 * IllegalArgumentException as well as PersistenceException.
 */
public interface CourseNavigationItemXmlLoader extends Loader
{
  public static final String TYPE = "CourseNavigationItemXmlLoader";

  CourseNavigationItem load(Element rootElement) throws IllegalArgumentException, PersistenceException;

  CourseNavigationItem load(InputStream is) throws IllegalArgumentException, PersistenceException;

  List<CourseNavigationItem> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;

  List<CourseNavigationItem> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;

}
