/*
 * Declares how one UploadedFile is read back from an XML element, under the registry key in TYPE.
 */
package blackboard.persist.content;

import blackboard.data.content.UploadedFile;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import org.w3c.dom.Element;

public interface UploadedFileXmlLoader extends Loader
{
  public static final String TYPE = "UploadedFileXmlLoader";

  UploadedFile load(Element elem) throws PersistenceException;

}
