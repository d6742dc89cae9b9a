/*
 * Writes group uploads to XML as the reverse of GroupUploadXmlLoaderImpl. A GROUPUPLOADS element
 * holds one UPLOAD element per item, in list order. Each UPLOAD gets its id, then GROUPID and
 * COURSEMEMBERSHIPID children, a dates element with an UPLOADED value, and the file element built
 * by the UploadedFileXmlPersister. The root is created in the given Document but not attached, so
 * the caller must append it.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.GroupUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.GroupUploadXmlPersister;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GroupUploadXmlPersisterImpl extends BaseXmlPersister 
  implements GroupUploadXmlPersister, GroupUploadXmlDef
{
  public Element persistList(List<GroupUpload> list, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_GROUPUPLOADS);

    for(Iterator<GroupUpload> i = list.iterator(); i.hasNext(); )
    {
      GroupUpload groupUpload = i.next();
      // An empty list yields an empty GROUPUPLOADS element.
      rootElement.appendChild(persist(groupUpload, doc));
    }

    return rootElement;
  }

  private Node persist(GroupUpload groupUpload, Document doc) throws PersistenceException
  {
    Element rootElement = createRootElement(groupUpload, doc);

    persistGroupId(groupUpload, doc, rootElement);
    persistCourseMembershipId(groupUpload, doc, rootElement);
    persistDates(groupUpload, doc, rootElement);
    persistFile(groupUpload, doc, rootElement);

    return rootElement;
  }

  private Element createRootElement(GroupUpload groupUpload, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_UPLOAD);
    // The inherited persistId writes the upload's own id onto the UPLOAD element before any child
    // elements are added.
    persistId(groupUpload, rootElement);
    return rootElement;
  }

  private void persistGroupId(GroupUpload groupUpload, Document doc, Element rootElement) throws PersistenceException
  {
    Element giElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_GROUPID, null);
    // persistMappedId writes the group id under the name value on GROUPID and returns an Id, which
    // is set back on the object. Persisting therefore updates the GroupUpload's group id field.
    groupUpload.setGroupId(persistMappedId(groupUpload.getGroupId(), giElement, "value"));
  }

  private void persistCourseMembershipId(GroupUpload groupUpload, Document doc, Element rootElement) throws PersistenceException
  {
    Element cmiElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_COURSEMEMBERSHIPID, null);
    // Follows the same pattern as the group id: the course membership id is written on
    // COURSEMEMBERSHIPID, and the returned Id replaces the object's value.
    groupUpload.setCourseMembershipId(persistMappedId(groupUpload.getCourseMembershipId(), cmiElement, "value"));
  }

  private void persistDates(GroupUpload groupUpload, Document doc, Element rootElement)
  {
    Element datesElement = super.persistDates(groupUpload, doc, rootElement);
    // The upload date is formatted by XmlUtil.formatDate, the counterpart of the parseDate call in
    // the loader, and stored under the dates element as UPLOADED.
    XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_UPLOADED, XmlUtil.formatDate(groupUpload.getUploadDate()));
  }

  private void persistFile(GroupUpload groupUpload, Document doc, Element rootElement) throws PersistenceException
  {
    UploadedFileXmlPersister persister = (UploadedFileXmlPersister)getPersister("UploadedFileXmlPersister");
    // The file element comes from its own persister and is appended after the dates element.
    Element fileElement = persister.persist(groupUpload.getFile(), doc);
    rootElement.appendChild(fileElement);
  }
}
