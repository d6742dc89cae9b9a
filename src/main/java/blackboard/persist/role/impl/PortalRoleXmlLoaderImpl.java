package blackboard.persist.role.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.role.PortalRoleXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PortalRoleXmlLoaderImpl
  extends BaseXmlLoader
  implements PortalRoleXmlDef, PortalRoleXmlLoader
{

  /**
   * Loads a single <code>PortalRole</code> object from an XML Element.
   * @param rootElement is the <code>PORTALROLE</code> XML Element.
   * @return an initialized <code>PortalRole</code>.
   * @exception IllegalArgumentException
   * @exception PersistenceException
   */
  @Override
  public PortalRole load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    // Only a PORTALROLE element is accepted; any other root throws with no message.
    if(!rootElement.getNodeName().equals(STR_XML_PORTAL_ROLE))
      throw new IllegalArgumentException();

    PortalRole obj = new PortalRole();
    // The id is read through the base loader's loadId, using the role's data type.
    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setRoleID(XmlUtil.getValueElementValue(rootElement, STR_XML_ROLE_ID));
    obj.setIsRemovable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_IS_REMOVABLE)));
    obj.setIsSelfSelectable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_IS_SELF_SELECTABLE)));
    obj.setIsGuest(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_IS_GUEST)));
    obj.setRoleName(XmlUtil.getValueElementValue(rootElement, STR_XML_ROLE_NAME));
    obj.setDescription(XmlUtil.getValueElementValue(rootElement, STR_XML_ROLE_DESCRIPTION));
    return obj;
  }

  /**
   * Loads a single <code>PortalRole</code> object from an InputStream.
   * @param iStream is the InputStream containing the XML data.
   * @return an initialized <code>PortalRole</code>.
   * @exception IllegalArgumentException
   * @exception PersistenceException
   */
  @Override
  public PortalRole load(InputStream iStream)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Any parse or load failure, including the IllegalArgumentException for a wrong root, is
      // rethrown as a PersistenceException.
      return load(XmlUtil.createDocFromInputStream(iStream).getDocumentElement());
    }
    catch(Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  /**
   * Loads a <code>List</code> of <code>PortalRole</code> objects from an XML Element.
   * @param rootNode is the <code>PORTALROLES</code> XML Element.
   * @return a <code>List</code> of <code>PortalRole</code> objects.
   * @exception IllegalArgumentException
   * @exception PersistenceException
   */
  @Override
  public List<PortalRole> loadList(Element rootNode)
    throws IllegalArgumentException, PersistenceException
  {
    if(!rootNode.getNodeName().equals(STR_XML_PORTAL_ROLES))
      throw new IllegalArgumentException();

    List<PortalRole> list = new ArrayList<PortalRole>();

    NodeList childList = rootNode.getChildNodes();

    for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);

      // Text, comment and other non-element children are skipped, as are elements with other
      // names, so they never reach load.
      if(!(childNode instanceof Element))
        continue;

      if(!childNode.getNodeName().equals(STR_XML_PORTAL_ROLE))
        continue;

      list.add(load((Element) childNode));
    }

    return list;
  }

  /**
   * Loads a <code>List</code> of <code>PortalRole</code> objects from an InputStream.
   * @param iStream is the InputStream containing the XML data.
   * @return a <code>List</code> of <code>PortalRole</code> objects.
   * @exception IllegalArgumentException
   * @exception PersistenceException
   */
  @Override
  public List<PortalRole> loadList(InputStream iStream)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // A wrong root element here also surfaces as a PersistenceException, not an
      // IllegalArgumentException.
      return loadList(XmlUtil.createDocFromInputStream(iStream).getDocumentElement());
    }
    catch(Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

}
