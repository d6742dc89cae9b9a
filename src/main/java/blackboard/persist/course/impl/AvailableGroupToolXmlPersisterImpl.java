/*
 * Writes AvailableGroupTool objects as XML elements named by AvailableGroupToolXmlDef, in the
 * layout the matching loader reads. persist builds one GROUPAPPLICATION element with id, group id
 * and application children. persistList puts one such element per list item, in list order, under
 * a GROUPAPPLICATIONS element.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.AvailableGroupToolXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * XML Persister Implementation for {@link AvailableGroupTool}
 *
 */
public class AvailableGroupToolXmlPersisterImpl extends BaseXmlPersister implements AvailableGroupToolXmlPersister, AvailableGroupToolXmlDef
{

  @Override
  public Element persist(AvailableGroupTool obj, Document doc) throws PersistenceException
  {
    Element rootElement, groupApplicationElement;

    rootElement = doc.createElement(STR_XML_GROUPAPPLICATION);

    // Persist the ID
    persistId(obj, rootElement);

    // Persist the Group ID
    groupApplicationElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_GROUPID, null);
    // The Id returned by persistMappedId is stored back on the object, so this call changes the
    // passed object as well as writing the element.
    obj.setGroupId(persistMappedId(obj.getGroupId(), groupApplicationElement, "value"));

    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_APPLICATION, obj.getApplicationHandle());
    return rootElement;
  }

  @Override
  public Element persistList(List<AvailableGroupTool> list, Document doc) throws PersistenceException
  {
    // The root is created by the document but not attached to it; the caller must append the
    // returned element.
    Element rootElement = doc.createElement(STR_XML_GROUPAPPLICATIONS);
    for (Iterator<AvailableGroupTool> i = list.iterator(); i.hasNext();)
    {
      // An empty list yields an empty GROUPAPPLICATIONS element.
      rootElement.appendChild(persist((i.next()), doc));
    }
    return rootElement;
  }

}
