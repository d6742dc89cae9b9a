/*
 * Writes group assignments to XML using the GroupAssignmentXmlDef tags that the loader reads back.
 * persistList creates the list element and appends one entry per assignment in list order. Each
 * entry carries the record id, group name, assigned flag and the group and content ids.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Persister implementation for the GroupAssignment entity class.
 */

public class GroupAssignmentXmlPersisterImpl extends BaseXmlPersister implements GroupAssignmentXmlPersister, GroupAssignmentXmlDef
{
  /**
   * Constructor for the GroupAssignmentXmlPersisterImpl object
   */
  public GroupAssignmentXmlPersisterImpl()
  {

  }

  private Element persist(GroupAssignment obj, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_GROUPCONTENT, null);
    persistId(obj, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_GROUPNAME, obj.getGroupName());
    // The flag is written as the text true or false.
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ISASSIGNED, String.valueOf(obj.isAssigned()));

    /* Persist GroupId */
    Element groupElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_GROUPID, null);
    // The group id goes into a value attribute of its child element. The returned id is stored
    // back on the object, so the caller's record is changed.
    obj.setGroupId(persistMappedId(obj.getGroupId(), groupElement, "value"));

    /* Persist ContentId */
    Element contentElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_CONTENTID, null);
    obj.setContentId(persistMappedId(obj.getContentId(), contentElement, "value"));

    return rootElement;
  }

  @Override
  public Element persistList(List<GroupAssignment> list, Document doc) throws PersistenceException
  {
    // The list element is created but not attached to doc; the caller must append the returned
    // element. An empty list gives an empty list element.
    Element rootElement = doc.createElement(STR_XML_GROUPCONTENT_LIST);
    Iterator<GroupAssignment> i = list.iterator();
    while (i.hasNext())
    {
      rootElement.appendChild(persist(i.next(), doc));
    }
    return rootElement;
  }
}
