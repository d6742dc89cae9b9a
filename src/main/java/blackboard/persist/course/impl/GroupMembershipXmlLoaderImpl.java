/*
 * Builds GroupMembership objects from XML. A single-entry load needs a GROUPMEMBERSHIP root and
 * reads the id plus group and course-membership ids, resolving each id in the container of _pm. A
 * list load needs a GROUPMEMBERSHIPS root and loads each direct GROUPMEMBERSHIP child element. The
 * stream variants parse a document first and wrap any failure, including a wrong-root
 * IllegalArgumentException, in a PersistenceException with the common bundle's parse-error
 * message.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupMembershipXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupMembershipXmlLoaderImpl extends BaseXmlLoader implements GroupMembershipXmlLoader, GroupMembershipXmlDef
{
  public GroupMembership load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    // Any root name other than GROUPMEMBERSHIP is rejected with a message-less
    // IllegalArgumentException.
    if (!(rootElement.getNodeName().equals("GROUPMEMBERSHIP")))
    {
      throw new IllegalArgumentException();
    }

    GroupMembership obj = new GroupMembership();

    obj.setId(loadId(obj.getDataType(), rootElement));


    // GROUPID is parsed as a Group id, and COURSEMEMBERSHIPID below as a CourseMembership id.
    String strTemp = XmlUtil.getValueElementValue(rootElement, "GROUPID");
    obj.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strTemp));


    strTemp = XmlUtil.getValueElementValue(rootElement, "COURSEMEMBERSHIPID");
    obj.setCourseMembershipId(XmlUtil.parseId(_pm.getContainer(), CourseMembership.DATA_TYPE, strTemp));

    return obj;
  }

  public GroupMembership load(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");

      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  public List<GroupMembership> loadList(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    if (!(rootElement.getNodeName().equals("GROUPMEMBERSHIPS")))
    {
      throw new IllegalArgumentException();
    }

    List<GroupMembership> list = new ArrayList<GroupMembership>();
    NodeList childList = rootElement.getChildNodes();

    // Only direct children are visited, and text nodes and other element names are skipped. So a
    // list holding whitespace, two GROUPMEMBERSHIP elements and one other element yields two
    // entries.
    for (int nLoop = 0; nLoop < childList.getLength(); ++nLoop)
    {
      Node childNode = childList.item(nLoop);
      if (((childNode instanceof Element)) && 
        (childNode.getNodeName().equals("GROUPMEMBERSHIP")))
        list.add(load((Element)childNode));
    }
    return list;
  }

  public List<GroupMembership> loadList(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is)
        .getDocumentElement());
    }
    catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
