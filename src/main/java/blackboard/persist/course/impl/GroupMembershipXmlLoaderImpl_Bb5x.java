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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupMembershipXmlLoaderImpl_Bb5x extends BaseXmlLoader implements GroupMembershipXmlLoader, GroupMembershipXmlDef_Bb5x
{

  /**
   * Single-element loading is not supported for this format; the BB5 layout only yields
   * memberships as a list built from USER entries, so this always throws.
   */
  @Override
  public GroupMembership load(Element root) throws IllegalArgumentException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("organization");
    throw new RuntimeException(bundle.getString("error.membership.bb5.load"));
  }


  /**
   * Always throws for the same reason as the Element overload; use loadList instead.
   */
  @Override
  public GroupMembership load(InputStream is) throws IllegalArgumentException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("organization");
    throw new RuntimeException(bundle.getString("error.membership.bb5.load"));
  }


  /**
   * Reads a DOM Document written by a BB5 persister, in which each member has a USER entry. Every GROUPID element
   * found under a USER element yields one GroupMembership: the group id is taken from the value element inside
   * GROUPID, and the course membership id is mapped from the id of the USER element.
   *
   * @param root The root element containing the details
   * @return The list of group memberships.
   * @throws PersistenceException
   */
  @Override
  public List<GroupMembership> loadList(Element root) throws IllegalArgumentException, PersistenceException
  {
    // The root must be USERS, otherwise IllegalArgumentException; an empty USERS element returns
    // an empty list.
    if (!root.getNodeName().equals("USERS"))
      throw new IllegalArgumentException();

    // get the child nodes
    List<GroupMembership> list = new ArrayList<GroupMembership>();
    NodeList nodes = root.getChildNodes();
    for (int nLoop = 0; nLoop < nodes.getLength(); ++nLoop)
    {
      Node node = nodes.item(nLoop);
      // Only direct USER children are read; text nodes and other elements are skipped.
      if ((node instanceof Element) && (node.getNodeName().equals("USER")))
      {
        Element user = (Element)node;

        // For each GROUPID element create a GroupMembership object so the Group id
        // can be mapped.
        Element elem = null;
        // getElementsByTagName searches all descendants, so a GROUPID nested at any depth under
        // USER counts. A USER with three GROUPID elements yields three memberships sharing one
        // course membership id.
        NodeList groups = user.getElementsByTagName("GROUPID");
        for (int i = 0; i < groups.getLength(); i++)
        {
          elem = (Element)groups.item(i);
          GroupMembership obj = new GroupMembership();
          // Each membership gets a freshly generated id, since the BB5 format carries no
          // membership id of its own.
          obj.setId(_pm.generateId(GroupMembership.DATA_TYPE, XmlUtil.createKey()));

          String strGroupId = XmlUtil.getValueElementValue(elem);
          // The group id is parsed through the container so it maps onto the group ids created by
          // this import.
          obj.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strGroupId));

          // the course membership id is mapped from the USER element
          obj.setCourseMembershipId(loadId(CourseMembership.DATA_TYPE, user));
          // put the membership into the list
          list.add(obj);
        }
      }
    }
    return list;
  }



  /**
   * Any failure while parsing the stream or loading, including the IllegalArgumentException for a
   * wrong root, is rethrown as a PersistenceException with the parse error message.
   */
  @Override
  public List<GroupMembership> loadList(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try
    {
      Document doc = XmlUtil.createDocFromInputStream(is);
      return loadList(doc.getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
