/*
 * Builds UserRole objects from XML, either from one USERROLE element or from a USERROLES element
 * holding several. Stream input is first parsed into a DOM document. Each role gets its id, user
 * id and portal role id, and the two referenced ids are parsed from their string form against the
 * persistence manager's container.
 */
package blackboard.persist.user.impl;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.user.UserRoleXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  A loader for XML elements into UserRole objects
 */

public class UserRoleXmlLoaderImpl
	extends BaseXmlLoader
	implements UserRoleXmlLoader, UserRoleXmlDef
{
    public UserRole load(Element rootElement)
    	throws IllegalArgumentException, PersistenceException
	{
		// Any other root name is rejected with an IllegalArgumentException that carries no
		// message.
		if (!rootElement.getNodeName().equals(STR_XML_USER_ROLE))
		{
			throw new IllegalArgumentException();
		}

		UserRole obj = new UserRole();

		// load Id
		obj.setId(loadId(obj.getDataType(), rootElement));

		// load user Id
		String strUserIdTemp = XmlUtil.getValueElementValue(
			rootElement, STR_XML_USER_ID);

		// The USERID and PORTALROLE text values are turned into ids of the User and PortalRole
		// data types.
		obj.setUserId(
			XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, strUserIdTemp));

		String strRoleTemp = XmlUtil.getValueElementValue(
                rootElement, STR_XML_PORTAL_ROLE);

        obj.setPortalRoleId(
            XmlUtil.parseId(_pm.getContainer(), PortalRole.DATA_TYPE, strRoleTemp));

		return obj;
	}

	/**
	 * Reads from the given InputStream. Calls internal load() method after
	 * attempting to parse the given InputStream.
	 *
	 * @param is
	 *            InputStream of XML
	 * @return UserRole object
	 * @throws PersistenceException
	 *             if the stream cannot be parsed or loaded
	 */
	public UserRole load(InputStream is)

	throws IllegalArgumentException, PersistenceException
	{
		try
		{
			// Every failure, including the IllegalArgumentException for a wrong root name, is
			// wrapped in a PersistenceException, so stream callers never see that unchecked
			// exception.
			return load(
				XmlUtil.createDocFromInputStream(is).getDocumentElement());
		}

		catch(Exception e)
		{
			throw new PersistenceException(
				"Unable to parse provided InputStream.", e);
		}
	}

    /** @see blackboard.persist.BbObjectLoader#loadList(Element) */
    public List<UserRole> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        if (!rootElement.getNodeName().equals(STR_XML_USER_ROLES))
        {
            throw new IllegalArgumentException();
        }
    
        List<UserRole> list = new ArrayList<UserRole>();
        NodeList childList = rootElement.getChildNodes();
    
        // Only direct children are scanned. Text nodes and child elements with other names are
        // skipped, and a USERROLES element with no USERROLE children yields an empty list.
        for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
        {
            Node childNode = childList.item(nLoop);
    
            // A child that fails to load ends the whole list with that child's exception.
            if (childNode instanceof Element && childNode.getNodeName().equals(STR_XML_USER_ROLE))
                list.add(load((Element) childNode));
        }
    
        return list;
    }

    /** @see blackboard.persist.BbObjectLoader#loadList(java.io.InputStream) */
    public List<UserRole> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
    {
      try
        {
            return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
        }
        catch(Exception e)
        {
            throw new PersistenceException("Unable to parse provided InputStream.", e);
        }
    }

} // end of class UserRoleXmlLoaderImpl
