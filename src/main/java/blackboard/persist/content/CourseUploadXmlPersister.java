/*
 * Declares writing a list of course uploads into a DOM Document and returning the resulting
 * Element.
 */
package blackboard.persist.content;

import blackboard.data.content.CourseUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CourseUploadXmlPersister
  extends Persister
{

  /**
   * The type identifier for this persister.
   */
  String TYPE = "CourseUploadXmlPersister";
  
  Element persistList(List<CourseUpload> courseUploads, Document doc)
    throws PersistenceException;
}
