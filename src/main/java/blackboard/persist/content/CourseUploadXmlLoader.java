/*
 * Declares parsing a list of course uploads from an XML input stream, under the loader name TYPE.
 */
package blackboard.persist.content;

import blackboard.data.content.CourseUpload;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

public interface CourseUploadXmlLoader
  extends Loader
{

  /**
   * The type identifier for this loader.
   */
  String TYPE = "CourseUploadXmlLoader";

  List<CourseUpload>  loadList(InputStream is)
    throws PersistenceException;
}
