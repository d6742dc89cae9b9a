package blackboard.persist.gradebook.impl;

import blackboard.data.content.UploadedFile;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlLoader;
import blackboard.persist.gradebook.ext.AttemptFileXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML Loader.
 */
public class AttemptFileXmlLoaderImpl extends BaseXmlLoader implements AttemptFileXmlLoader, AttemptFileXmlDef
{
  /**
   * Default constructor.
   */
  public AttemptFileXmlLoaderImpl()
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.gradebook.ext.AttemptFileXmlLoader#loadList(java.io.InputStream)
   */
  @Override
  public List<AttemptFile> loadList(InputStream inStream) throws PersistenceException
  {
    try
    {
      // Parse failures and an ATTEMPTFILES root-name mismatch surface alike as
      // PersistenceException, because the catch takes every Exception, including the
      // IllegalArgumentException from the name check.
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  /**
   * Load list of attempt files.
   * 
   * @param rootElement
   * @return
   * @throws PersistenceException
   */
  private List<AttemptFile> loadList(Element rootElement) throws PersistenceException
  {
    // The root must be named ATTEMPTFILES; an empty root yields an empty list, never null.
    assertIsAttemptFilesElement(rootElement);

    List<AttemptFile> list = new ArrayList<AttemptFile>();

    NodeList childList = rootElement.getChildNodes();
    // Only element children are loaded, so whitespace text nodes and comments between entries are
    // skipped. Each element child must itself be an ATTEMPTFILE or loading stops with an
    // exception.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element)
      {
        list.add(load((Element) childNode));
      }
    }
    return list;
  }

  /**
   * Load attempt file.
   * 
   * @param rootElement
   * @return
   * @throws PersistenceException
   */
  private AttemptFile load(Element rootElement) throws PersistenceException
  {
    // Builds one AttemptFile from an ATTEMPTFILE element: its id, the ATTEMPTID value, the
    // FILETYPE value, then name, size, action, link name and dates taken from the nested FILE
    // element.
    assertIsAttemptFileElement(rootElement);

    AttemptFile attemptFile = new AttemptFile();
    loadId(attemptFile, rootElement);
    loadAttemptId(attemptFile, rootElement);
    loadFileType(attemptFile, rootElement);
    loadFile(attemptFile, rootElement);

    return attemptFile;
  }

  /**
   * Load id.
   * 
   * @param attemptFile
   * @param rootElement
   * @throws PersistenceException
   */
  private void loadId(AttemptFile attemptFile, Element rootElement) throws PersistenceException
  {
    attemptFile.setId(loadId(attemptFile.getDataType(), rootElement));
  }

  /**
   * Load attempt id.
   * 
   * @param attemptFile
   * @param rootElement
   * @throws PersistenceException
   */
  private void loadAttemptId(AttemptFile attemptFile, Element rootElement) throws PersistenceException
  {
    String attemptId = XmlUtil.getValueElementValue(rootElement, "ATTEMPTID");
    // The id text is parsed against the Attempt data type, so an id of another type is not
    // accepted here.
    attemptFile.setAttemptId(XmlUtil.parseId(_pm.getContainer(), Attempt.DATA_TYPE, attemptId));
  }

  /**
   * Load file type.
   * 
   * @param attemptFile
   * @param rootElement
   */
  private void loadFileType(AttemptFile attemptFile, Element rootElement)
  {
    String status = XmlUtil.getValueElementValue(rootElement, "FILETYPE");
    // The FILETYPE text is read back as an AttemptFile.FileType constant, the same form the
    // persister writes with writeBbEnum.
    AttemptFile.FileType fileType = (AttemptFile.FileType) XmlUtil.parseBbEnum(status, AttemptFile.FileType.class);
    attemptFile.setFileType(fileType);
  }

  /**
   * Load file.
   * 
   * @param attemptFile
   * @param rootElement
   * @throws PersistenceException
   */
  private void loadFile(AttemptFile attemptFile, Element rootElement) throws PersistenceException
  {
    UploadedFileXmlLoader loader = (UploadedFileXmlLoader) getLoader("UploadedFileXmlLoader");
    // Only the first FILE child is read; any further FILE elements are ignored.
    Element fileElement = XmlUtil.getFirstNamedElement(rootElement, "FILE");
    setFromFile(attemptFile, loader.load(fileElement));
  }

  /**
   * Assert that the element is in fact the start AttemptFilesElement.
   * 
   * @param element
   * @throws IllegalArgumentException
   */
  private void assertIsAttemptFilesElement(Element element) throws IllegalArgumentException
  {
    assertElementNameEquals(element, "ATTEMPTFILES");
  }

  /**
   * Assert that the element is in fact an AttemptFileElement.
   * 
   * @param element
   * @throws IllegalArgumentException
   */
  private void assertIsAttemptFileElement(Element element) throws IllegalArgumentException
  {
    assertElementNameEquals(element, "ATTEMPTFILE");
  }

  /**
   * Assert that the element names equal a given string.
   * 
   * @param element
   * @param name
   * @throws IllegalArgumentException
   */
  private void assertElementNameEquals(Element element, String name) throws IllegalArgumentException
  {
    // The match is exact and case-sensitive on the node name, so a namespace prefix or different
    // case fails the check.
    if (!element.getNodeName().equals(name))
    {
      // Thrown without a message; through the public loadList it is wrapped as the "Unable to
      // parse" PersistenceException.
      throw new IllegalArgumentException();
    }
  }

  /**
   * Set attempt file with loaded file.
   * 
   * @param attemptFile
   * @param uploadedFile
   * @throws PersistenceException
   */
  private void setFromFile(AttemptFile attemptFile, UploadedFile uploadedFile) throws PersistenceException
  {
    attemptFile.setName(uploadedFile.getFileName());
    attemptFile.setSize(uploadedFile.getFileSize());
    // Actions are mapped by identity onto the same-named AttemptFile constant; any action other
    // than EMBED, LINK or PACKAGE fails the whole load.
    attemptFile.setAction(translateAction(uploadedFile.getFileAction()));
    attemptFile.setLinkName(uploadedFile.getLinkName());
    attemptFile.setCreatedDate(uploadedFile.getCreatedDate());
    attemptFile.setModifiedDate(uploadedFile.getModifiedDate());
  }

  /**
   * @param action
   * @return Action.
   */
  private AttemptFile.Action translateAction(UploadedFile.Action action) throws PersistenceException
  {
    if (action == UploadedFile.Action.EMBED)
    {
      return AttemptFile.Action.EMBED;
    }
    if (action == UploadedFile.Action.LINK)
    {
      return AttemptFile.Action.LINK;
    }
    if (action == UploadedFile.Action.PACKAGE)
    {
      return AttemptFile.Action.PACKAGE;
    }
    // A null action reaches this line and fails on toFieldName with a NullPointerException rather
    // than this message.
    throw new PersistenceException("Unknown file action type: " + action.toFieldName());
  }
}
