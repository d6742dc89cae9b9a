package blackboard.persist.content;

import blackboard.data.content.ContentStatus;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes ContentStatus entries as XML. The caller supplies the Document, and persistList returns
 * the element it built within that Document.
 */
public interface ContentStatusXmlPersister
  extends Persister
{

  /**
   * The type identifier for this persister.
   */
  String TYPE = "ContentStatusXmlPersister";

  /**
   * Writes a list of content status entries into the document.
   * 
   * @param contentStatus List of ContentStatus
   * @param doc Document
   * @return Element
   * @throws PersistenceException
   */
  Element persistList(List<ContentStatus> contentStatus, Document doc)
    throws PersistenceException;
}
