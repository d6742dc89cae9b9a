/*
 * Serializes an UploadedFile into a FILE element, using the same element names from
 * UploadedFileXmlDef that the XML loader reads. persist first creates the root with the id. It
 * then appends NAME, SIZE, FILEACTION, LINKNAME, the dates and an empty REGISTRY child, in that
 * fixed order.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XML persister for UploadedFile.
 */
public class UploadedFileXmlPersisterImpl extends BaseXmlPersister 
  implements UploadedFileXmlPersister, UploadedFileXmlDef
{ 
  public Element persist(UploadedFile uf, Document doc) throws PersistenceException
  { 
    Element e = createRootElement(uf, doc);
    persistName(uf, doc, e);
    persistSize(uf, doc, e);
    persistFileAction(uf, doc, e);
    persistLinkName(uf, doc, e);
    persistDates(uf, doc, e);
    persistRegistry(doc, e);
    return e;    
  }
  
  
  /**
   * Creates the FILE root element carrying the id.
   *
   * @param uf the uploadedFile object to persist
   */
  private Element createRootElement(UploadedFile uf, Document doc)
  throws PersistenceException
  {
    // The DOM createElement call does not attach the node, so the caller must insert the returned
    // root into the document.
    Element e = doc.createElement(STR_XML_FILE);
    persistId(uf, e);
    return e;
  }
  
  
  private void persistName(UploadedFile uf, Document doc, Element e)
  {
    // NAME is written with buildChildElement, while the other fields use buildChildValueElement.
    // This matches the loader, which reads NAME with getElementValue.
    XmlUtil.buildChildElement(doc, e, STR_XML_NAME, uf.getFileName());
  }
  
  
  private void persistSize(UploadedFile uf, Document doc, Element e)
  {
    XmlUtil.buildChildValueElement(doc, e, STR_XML_SIZE, String.valueOf(uf.getFileSize()));
  }
  
  
  private void persistFileAction(UploadedFile uf, Document doc, Element e)
  {
    // The enum text comes from writeBbEnum, which the loader reverses with parseBbEnum.
    XmlUtil.buildChildValueElement(doc, e, STR_XML_FILEACTION, XmlUtil.writeBbEnum(uf.getFileAction()));
  }
  
  
  private void persistLinkName(UploadedFile uf, Document doc, Element e)
  {
    XmlUtil.buildChildValueElement(doc, e, STR_XML_LINKNAME, uf.getLinkName());
  }
  
  
  private void persistRegistry(Document doc, Element e) 
  {
    XmlUtil.buildChildElement(doc, e, STR_XML_REGISTRY, null);
  }
}
