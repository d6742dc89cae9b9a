/*
 * Serialises AttemptFile objects into DOM elements, the write side of the format
 * AttemptFileXmlLoaderImpl reads. persistList wraps one ATTEMPTFILE element per attempt file in an
 * ATTEMPTFILES root. Each ATTEMPTFILE carries its id, an ATTEMPTID child, a FILETYPE value and a
 * nested file element. That nested element is built from an UploadedFile copy and written by the
 * registered uploaded-file persister.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.content.UploadedFile;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.gradebook.ext.AttemptFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML persister.
 */
public class AttemptFileXmlPersisterImpl extends BaseXmlPersister implements AttemptFileXmlPersister,
    AttemptFileXmlDef
{
  /**
   * Default constructor.
   */
  public AttemptFileXmlPersisterImpl()
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.gradebook.ext.AttemptFileXmlPersister#persistList(java.util.List, org.w3c.dom.Document)
   */
  @Override
  public Element persistList(List<AttemptFile> attemptFiles, Document doc) throws PersistenceException
  {
    // The loader throws IllegalArgumentException for any root not named exactly ATTEMPTFILES, so
    // this name must stay in step with it.
    Element rootElement = doc.createElement("ATTEMPTFILES");
    Iterator<AttemptFile> i = attemptFiles.iterator();
    // Children are appended in list iteration order, the order the loader returns them in. An
    // empty list yields an empty ATTEMPTFILES element.
    while (i.hasNext())
    {
      rootElement.appendChild(persist(i.next(), doc));
    }

    return rootElement;
  }

  /**
   * Persist attempt file.
   * 
   * @param attemptFile
   * @param doc
   * @return Node.
   * @throws PersistenceException
   */
  private Node persist(AttemptFile attemptFile, Document doc) throws PersistenceException
  {
    Element rootElement = createRootElement(attemptFile, doc);
    persistAttemptId(attemptFile, doc, rootElement);
    persistFileType(attemptFile, doc, rootElement);
    persistFile(attemptFile, doc, rootElement);
    return rootElement;
  }

  /**
   * Create root element.
   * 
   * @param attemptFile
   * @param doc
   * @return Element.
   * @throws PersistenceException
   */
  private Element createRootElement(AttemptFile attemptFile, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement("ATTEMPTFILE");
    persistId(attemptFile, rootElement);
    return rootElement;
  }

  /**
   * Persist attempt id.
   * 
   * @param attemptFile
   * @param doc
   * @param rootElement
   * @throws PersistenceException
   */
  private void persistAttemptId(AttemptFile attemptFile, Document doc, Element rootElement) throws PersistenceException
  {
    Element aiElement = XmlUtil.buildChildElement(doc, rootElement, "ATTEMPTID", null);
    // The value returned by persistMappedId replaces the attempt id on the passed-in AttemptFile,
    // so persisting changes the caller's object.
    attemptFile.setAttemptId(persistMappedId(attemptFile.getAttemptId(), aiElement, "value"));
  }

  /**
   * Persist file type.
   * 
   * @param attemptFile
   * @param doc
   * @param rootElement
   */
  private void persistFileType(AttemptFile attemptFile, Document doc, Element rootElement)
  {
    AttemptFile.FileType fileType = attemptFile.getFileType();
    // Written with writeBbEnum so the loader's parseBbEnum on FILETYPE can turn it back into an
    // AttemptFile.FileType.
    XmlUtil.buildChildValueElement(doc, rootElement, "FILETYPE", XmlUtil.writeBbEnum(fileType));
  }

  private void persistFile(AttemptFile attemptFile, Document doc, Element rootElement) throws PersistenceException
  {
    // The loader reads this part back through the uploaded-file loader, as the first child element
    // named FILE.
    UploadedFileXmlPersister persister = (UploadedFileXmlPersister) getPersister("UploadedFileXmlPersister");
    Element fileElement = persister.persist(createFile(attemptFile), doc);
    rootElement.appendChild(fileElement);
  }

  /**
   * @param attemptFile
   * @return UploadedFile.
   * @throws PersistenceException
   */
  private UploadedFile createFile(AttemptFile attemptFile) throws PersistenceException
  {
    // Mirrors the loader's setFromFile: the same six fields go out here and come back there, so a
    // field added on one side needs its match on the other. The loader takes the id from the
    // ATTEMPTFILE element, not from this copy.
    UploadedFile uploadedFile = new UploadedFile();
    uploadedFile.setId(attemptFile.getId());
    uploadedFile.setFileName(attemptFile.getName());
    uploadedFile.setFileSize(attemptFile.getSize());
    uploadedFile.setFileAction(translateAction(attemptFile.getAction()));
    uploadedFile.setLinkName(attemptFile.getLinkName());
    uploadedFile.setCreatedDate(attemptFile.getCreatedDate());
    uploadedFile.setModifiedDate(attemptFile.getModifiedDate());
    return uploadedFile;
  }

  /**
   * @param action
   * @return Action.
   */
  private UploadedFile.Action translateAction(AttemptFile.Action action) throws PersistenceException
  {
    // Maps each action to the UploadedFile action of the same name, so LINK becomes
    // UploadedFile.Action.LINK. Any other value raises a PersistenceException, the inverse of the
    // loader's translateAction.
    if (action == AttemptFile.Action.EMBED)
    {
      return UploadedFile.Action.EMBED;
    }
    if (action == AttemptFile.Action.LINK)
    {
      return UploadedFile.Action.LINK;
    }
    if (action == AttemptFile.Action.PACKAGE)
    {
      return UploadedFile.Action.PACKAGE;
    }
    throw new PersistenceException("Unknown file action type: " + action.toFieldName());
  }
}
