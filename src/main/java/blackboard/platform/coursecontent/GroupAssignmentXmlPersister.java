/*
 * Declares writing a list of group assignments as one Element created in the given Document, with
 * TYPE naming the persister.
 */
package blackboard.platform.coursecontent;

import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface GroupAssignmentXmlPersister extends Persister
{
  public static final String TYPE = "GroupAssignmentXmlPersister";

  Element persistList(List<GroupAssignment> list, Document doc) throws PersistenceException;

}
