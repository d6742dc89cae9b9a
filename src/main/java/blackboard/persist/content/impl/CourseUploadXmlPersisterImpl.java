package blackboard.persist.content.impl;

import blackboard.data.content.CourseUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseUploadXmlPersister;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Convert the CourseUpload object to XML.
 *
 */
public class CourseUploadXmlPersisterImpl extends BaseXmlPersister
    implements CourseUploadXmlPersister, CourseUploadXmlDef
{
  /**
   * Convert an entire list of CourseUpload objects to XML.
   *
   * @param list the CourseUpload objects.
   * @param doc the XML document.
   * @return the Element node for the top of the tree.
   * @throws PersistenceException
   */
  public Element persistList(List<CourseUpload> list, Document doc)
         throws PersistenceException
  {
    // An empty list yields an empty COURSEUPLOADS element; the order of the list is kept in the
    // output.
    Element rootElement = doc.createElement("COURSEUPLOADS");
    Iterator<CourseUpload> i = list.iterator();
    while (i.hasNext())
    {
      rootElement.appendChild(persist(i.next(), doc));
    }
    return rootElement;
  }

  /**
   * Convert a CourseUpload object to XML.
   *
   * @param courseUpload is the CourseUpload object.
   * @param doc the XML document.
   * @return the top node of this CourseUpload in the XML tree.
   * @throws PersistenceException
   */
  private Node persist(CourseUpload courseUpload, Document doc)
          throws PersistenceException
  {
    // The child elements are appended in call order, so this order is the element order in the
    // output XML.
    Element rootElement = createRootElement(courseUpload, doc);
    persistCourseMembershipId(courseUpload, doc, rootElement);
    persistComments(courseUpload, doc, rootElement);
    persistStatus(courseUpload, doc, rootElement);
    persistDates(courseUpload, doc, rootElement);
    persistFile(courseUpload, doc, rootElement);
    return rootElement;
  }// persist()

  /**
   * Create the root element for the new XML tree.
   *
   * @param courseUpload is the CourseUpload object.
   * @param doc is the XML document.
   * @return the Element node.
   * @throws PersistenceException
   */
  private Element createRootElement(CourseUpload courseUpload, Document doc)
          throws PersistenceException
  {
    Element rootElement = doc.createElement("UPLOAD");
    // The id goes onto the UPLOAD element itself before any child elements are added.
    persistId(courseUpload, rootElement);
    return rootElement;
  }// createRootElement()

  /**
   * Persist the course membership ID.
   *
   * @param courseUpload is the CourseUpload object.
   * @param doc is the XML document.
   * @param rootElement is the Element node.
   * @throws PersistenceException
   */
  private void persistCourseMembershipId(CourseUpload courseUpload,
                                         Document doc,
                                         Element rootElement)
           throws PersistenceException
  {
    Element cmiElement = XmlUtil.buildChildElement(doc, rootElement, "COURSEMEMBERSHIPID", null);
    // The mapped id returned for the COURSEMEMBERSHIPID element is written back onto the upload,
    // so persisting also changes the object.
    courseUpload.setCourseMembershipId(persistMappedId(courseUpload.getCourseMembershipId(), cmiElement, "value"));
  }// persistCourseMembershipId()

  /**
   * Persist the comments.
   *
   * @param courseUpload is the CourseUpload object.
   * @param doc is the XML document.
   * @param rootElement is the Element node.
   */
  private void persistComments(CourseUpload courseUpload,
                               Document doc,
                               Element rootElement)
  {
    XmlUtil.buildChildElement(doc, rootElement, "COMMENTS", courseUpload.getComments());
  }

  /**
   * Persist the status.
   *
   * @param courseUpload is the Course Upload
   * @param doc is the Document
   * @param rootElement is the root element
   */
  private void persistStatus(CourseUpload courseUpload,
                             Document doc,
                             Element rootElement)
  {
    XmlUtil.buildChildValueElement(doc, rootElement, "STATUS", XmlUtil.writeBbEnum(courseUpload.getStatus()));
  }// persistStatus()

  /**
   * Persist the dates.
   *
   * @param courseUpload is the CourseUpload object.
   * @param doc is the XML document.
   * @param rootElement is the Element node.
   */
  private void persistDates(CourseUpload courseUpload,
                            Document doc,
                            Element rootElement)
  {
    // The base class creates the shared dates element; UPLOADED is added inside it rather than
    // directly under UPLOAD.
    Element datesElement = super.persistDates(courseUpload, doc, rootElement);
    XmlUtil.buildChildValueElement(doc, datesElement, "UPLOADED", XmlUtil.formatDate(courseUpload.getUploadDate()));
  }// persistDates()

  /**
   * Persist the file.
   *
   * @param courseUpload is the CourseUpload object.
   * @param doc is the XML document.
   * @param rootElement is the Element node.
   * @throws PersistenceException
   */
  private void persistFile(CourseUpload courseUpload,
                           Document doc,
                           Element rootElement)
           throws PersistenceException
  {
    // The file is written by the registered UploadedFileXmlPersister, so its XML shape comes from
    // that persister.
    UploadedFileXmlPersister persister = (UploadedFileXmlPersister) getPersister("UploadedFileXmlPersister");
    Element fileElement = persister.persist(courseUpload.getFile(), doc);
    // The file element is appended last, after the dates, matching the order in persist().
    rootElement.appendChild(fileElement);
  }// persistFile()

}// CourseUploadXmlPersisterImpl
