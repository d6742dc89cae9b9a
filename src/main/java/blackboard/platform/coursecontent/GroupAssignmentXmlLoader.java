/*
 * Declares reading group assignments from XML: a whole list from a stream or one object from an
 * element, with TYPE naming the loader.
 */
package blackboard.platform.coursecontent;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.io.InputStream;
import java.util.List;
import org.w3c.dom.Element;

public interface GroupAssignmentXmlLoader extends Loader
{
  public static final String TYPE = "GroupAssignmentXmlLoader";

  List<GroupAssignment> loadList(InputStream inStream) throws PersistenceException;

  GroupAssignment load(Element rootElement) throws IllegalArgumentException, PersistenceException;

}
