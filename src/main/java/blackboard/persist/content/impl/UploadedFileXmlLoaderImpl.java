package blackboard.persist.content.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Element;

/**
 * An UploadedFile XML loader
 */
public class UploadedFileXmlLoaderImpl extends BaseXmlLoader 
implements UploadedFileXmlLoader, UploadedFileXmlDef
{
  /**
   * Creates an empty UploadedFile and loads it with data from the XML DOM object
   * 
   * @param elem a FILE XML element object
   * @return an UploadedFile object representing the data in the XML
   * @throws PersistenceException
   */
  public UploadedFile load(Element elem) throws PersistenceException
  {
    // Rejects any element not named FILE before anything is read, so a wrong node never yields a
    // partly filled object.
    assertIsFileElement(elem);
    UploadedFile uf = new UploadedFile();
    loadId(uf, elem);
    loadFileName(uf, elem);
    loadFileSize(uf, elem);
    loadFileAction(uf, elem);
    loadLinkName(uf, elem);
    // Dates are read last, after the file-specific children.
    loadDates(uf, elem);
    return uf;
  }
  
  
  /**
   * Throws an IllegalArgumentException if the passed node is not a FILE element in the XML
   * 
   * @param elem a DOM XML element object
   * @throws IllegalArgumentException if the passed node is not a FILE element in the XML
   */
  private void assertIsFileElement(Element elem)
  throws IllegalArgumentException
  {
    if (!elem.getNodeName().equals(STR_XML_FILE))
    {
      // No message is given; callers see only the exception type.
      throw new IllegalArgumentException();
    }
  }
  
  
  /** 
   * Loads the id from the corresponding ID element
   * 
   * @param uf an UploadedFile that may have a set id
   * @param elem a DOM XML element object
   * @throws PersistenceException
   */
  private void loadId(UploadedFile uf, Element elem)
  throws PersistenceException
  {
    // The id type comes from the new object's own data type, so loaded ids match the UploadedFile
    // type.
    uf.setId(loadId(uf.getDataType(), elem));
  }
  
  
  /**
   * Loads the file name from the corresponding NAME element
   * 
   * @param uf Uploaded file the file name should be loaded into
   * @param elem a DOM XML element object with a NAME element
   */
  private void loadFileName(UploadedFile uf, Element elem)
  {
    // NAME is read with getElementValue, not getValueElementValue, to match the persister, which
    // writes NAME as a plain child element.
    String fileName = XmlUtil.getElementValue(elem, STR_XML_NAME);
    uf.setFileName(fileName);
  }
  
  
  /**
   * Loads the file size from the corresponding SIZE element
   * 
   * @param uf Uploaded file the file size should be loaded into
   * @param elem a DOM XML element object with a SIZE element
   */
  private void loadFileSize(UploadedFile uf, Element elem)
  {
    // The size is parsed as an int, so a SIZE written from a larger file size may not fit.
    int fileSize = XmlUtil.parseInteger(XmlUtil.getValueElementValue(elem, STR_XML_SIZE));
    uf.setFileSize(fileSize);
  }
  
  
  /**
   * Loads the file action from the corresponding FILEACTION element
   * 
   * @param uf Uploaded file the file action should be loaded into
   * @param elem a DOM XML element object with a FILEACTION element
   */
  @SuppressWarnings("unchecked")
  private void loadFileAction(UploadedFile uf, Element elem)
  {
    String fileActionString = XmlUtil.getValueElementValue(elem, STR_XML_FILEACTION);
    // The cast is unchecked, which is why the method suppresses that warning.
    UploadedFile.Action fileAction = (UploadedFile.Action) XmlUtil.parseBbEnum(fileActionString, UploadedFile.Action.class);
    uf.setFileAction(fileAction);
  }
  
  
  /**
   * Loads the link name from the corresponding LINKNAME element
   * 
   * @param uf Uploaded file the link name should be loaded into
   * @param elem a DOM XML element object with a LINKNAME element
   */
  private void loadLinkName(UploadedFile uf, Element elem)
  {
    String linkName = XmlUtil.getValueElementValue(elem, STR_XML_LINKNAME);
    uf.setLinkName(linkName);
  }
}
