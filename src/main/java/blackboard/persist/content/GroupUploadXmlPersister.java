/*
 * Declares writing of a list of group uploads as one DOM element, created in the given Document
 * and returned to the caller.
 */
package blackboard.persist.content;

import blackboard.data.content.GroupUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface GroupUploadXmlPersister extends Persister
{
  public static final String TYPE = "GroupUploadXmlPersister";

  Element persistList(List<GroupUpload> list, Document doc) throws PersistenceException;

}
