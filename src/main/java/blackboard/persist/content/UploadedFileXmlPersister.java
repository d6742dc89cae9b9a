/*
 * Declares how an UploadedFile is written as a DOM element, the counterpart of
 * UploadedFileXmlLoader, under the key in TYPE.
 */
package blackboard.persist.content;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface UploadedFileXmlPersister extends Persister
{
  public static final String TYPE = "UploadedFileXmlPersister";

  /**
   * Returns the element built from uf with doc as its owner document.
   */
  Element persist(UploadedFile uf, Document doc) throws PersistenceException;

}
