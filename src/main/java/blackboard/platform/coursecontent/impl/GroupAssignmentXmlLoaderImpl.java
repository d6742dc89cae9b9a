/*
 * Reads group assignments back from XML written with the GroupAssignmentXmlDef tags. The stream
 * entry point parses a document and hands its root to a private list walker. The walker builds one
 * GroupAssignment per child element through load, which maps each id against the persistence
 * container.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Group;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loader implementation for the GroupAssignment entity class.
 */

public class GroupAssignmentXmlLoaderImpl extends BaseXmlLoader implements GroupAssignmentXmlLoader, GroupAssignmentXmlDef {
  /**
   * Constructor for the GroupAssignmentXmlLoaderImpl object
   */
  public GroupAssignmentXmlLoaderImpl() {
  }

  @Override
  public List<GroupAssignment> loadList(InputStream inStream) throws PersistenceException {
    try {
      // Any parse or load error, including the IllegalArgumentException for a wrong root tag, is
      // wrapped in a PersistenceException.
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception e) {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  private List<GroupAssignment> loadList(Element rootElement) throws PersistenceException {
    // The root must be the list tag. Any other root is rejected before children are read.
    if (!rootElement.getNodeName().equals(STR_XML_GROUPCONTENT_LIST))
      throw new IllegalArgumentException();
    List<GroupAssignment> list = new ArrayList<GroupAssignment>();
    NodeList childList = rootElement.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++) {
      Node childNode = childList.item(nLoop);
      // Only element children are loaded, so whitespace and text nodes between entries are
      // skipped. Any element that is not a group content tag makes load throw.
      if (childNode instanceof Element)
        list.add(load((Element) childNode));
    }
    return list;
  }

  public GroupAssignment load(Element rootElement) throws IllegalArgumentException, PersistenceException {

    if (!rootElement.getNodeName().equals(STR_XML_GROUPCONTENT))
      throw new IllegalArgumentException();
    GroupAssignment obj = new GroupAssignment();
    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setGroupName(XmlUtil.getValueElementValue(rootElement, STR_XML_GROUPNAME));
    // Passes the new object's current assigned flag as the second argument of parseBoolean.
    obj.setAssigned(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_ISASSIGNED), obj.isAssigned()));
    String strGroupId = XmlUtil.getValueElementValue(rootElement, STR_XML_GROUPID);
    // Ids are parsed with a data type through the persistence container, so group and content ids
    // are mapped to this system's ids.
    obj.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strGroupId));
    String strContentId = XmlUtil.getValueElementValue(rootElement, STR_XML_CONTENTID);
    obj.setContentId(XmlUtil.parseId(_pm.getContainer(), Content.DATA_TYPE, strContentId));
    return obj;
  }
}
