/*
 * Builds GroupAttemptFile objects from XML whose GROUPATTEMPTFILES root holds one GROUPATTEMPTFILE
 * element per file. Each file element supplies the object id, the group attempt id, a file type
 * name and a FILE child. The FILE child is read by the registered uploaded-file loader and copied
 * onto the object. Objects are only built here, not saved, and their file id is not set.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.integration.GroupAttemptFileXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupAttemptFileXmlLoaderImpl extends BaseXmlLoader implements
    GroupAttemptFileXmlLoader, GroupAttemptFileXmlDef
{

  @Override
  public List<GroupAttemptFile> loadList(InputStream inStream)
      throws PersistenceException
  {
    // Any failure surfaces as a PersistenceException wrapping the cause, including a wrong element
    // name or an unknown file type.
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }
  
  private List<GroupAttemptFile> loadList(Element rootElement) throws PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_GROUPATTEMPTFILES)) {
      throw new IllegalArgumentException();
    }
    List<GroupAttemptFile> list = new ArrayList<GroupAttemptFile>();
    
    NodeList childList = rootElement.getChildNodes();
    for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      // Text and comment nodes, such as indentation whitespace, are skipped. Every element child
      // is loaded, so an element with any other name makes load throw.
      if(childNode instanceof Element)
      {
        list.add(load((Element)childNode));
      }
    }
    
    return list;
  }

  public GroupAttemptFile load(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_GROUPATTEMPTFILE)) {
      throw new IllegalArgumentException();
    }
    
    GroupAttemptFile obj = new GroupAttemptFile();
    loadId(obj, rootElement);
    loadGroupAttemptId(obj, rootElement);
    loadFileType(obj, rootElement);
    loadFile(obj, rootElement);
    return obj;
  }
  
  private void loadId(GroupAttemptFile attemptFile, Element rootElement) throws PersistenceException
  {    
    // Reads the id through the base loader, typed with the object's own data type.
    attemptFile.setId(loadId(attemptFile.getDataType(), rootElement));
  }
  
  private void loadGroupAttemptId(GroupAttemptFile attemptFile, Element rootElement) throws PersistenceException
  {
    String attemptId = XmlUtil.getValueElementValue(rootElement, STR_XML_GROUPATTEMPTID);
    // The value is parsed as a GroupAttempt id against the persistence manager's container.
    attemptFile.setGroupAttemptId(XmlUtil.parseId(_pm.getContainer(), GroupAttempt.DATA_TYPE, attemptId));
  }
  
  private void loadFileType(GroupAttemptFile attemptFile, Element rootElement)
  {
    String strFileType = XmlUtil.getValueElementValue(rootElement, STR_XML_FILETYPE);
    // valueOf needs the exact constant name. An unknown name throws IllegalArgumentException, so
    // one bad file type fails the whole list.
    AttemptFileType fileType = AttemptFileType.valueOf(strFileType);
    attemptFile.setFileType(fileType);
  }
  
  private void loadFile(GroupAttemptFile attemptFile, Element rootElement) throws PersistenceException
  {
    // The FILE child is read by the loader registered as UploadedFileXmlLoader. Only its name,
    // size, link name and modified date are kept.
    UploadedFileXmlLoader loader = (UploadedFileXmlLoader)getLoader("UploadedFileXmlLoader");
    Element fileElement = XmlUtil.getFirstNamedElement(rootElement, "FILE");
    setFromFile(attemptFile, loader.load(fileElement));
  }
  
  private void setFromFile(GroupAttemptFile attemptFile, UploadedFile uploadedFile)
  {
    attemptFile.setName(uploadedFile.getFileName());
    attemptFile.setSize(uploadedFile.getFileSize());
    attemptFile.setLinkName(uploadedFile.getLinkName());
    attemptFile.setModifiedDate(uploadedFile.getModifiedDate());
  }

}
