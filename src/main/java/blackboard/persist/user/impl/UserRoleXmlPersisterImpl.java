/*
 * Writes a UserRole as a USERROLE element holding its id plus USERID and PORTALROLE values in
 * external string form, and wraps a list of them in one USERROLES element. These are the shapes
 * UserRoleXmlLoaderImpl reads back.
 */
package blackboard.persist.user.impl;

import blackboard.data.user.UserRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.user.UserRoleXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  A persister to take a UserRole object and translate it into an XML element
 */

public class UserRoleXmlPersisterImpl
	extends BaseXmlPersister
	implements UserRoleXmlPersister,UserRoleXmlDef
{
    /** @see blackboard.persist.BbObjectXmlPersister#persist(blackboard.persist.PersistableSurrogate, Document) */
	public Element persist(UserRole obj, Document doc)
	  throws PersistenceException
	{
		// Created in the given document but never appended here; the caller attaches the returned
		// element.
		Element rootElement = doc.createElement(STR_XML_USER_ROLE);

		// persist generic information
		persistId(obj, rootElement);
        
		// persist relevant UserRole stuff
		XmlUtil.buildChildValueElement(
			doc, rootElement, STR_XML_USER_ID, obj.getUserId().toExternalString());
        
        // A null user id or portal role id makes the toExternalString call throw a
        // NullPointerException.
        XmlUtil.buildChildValueElement(
      			doc, rootElement, STR_XML_PORTAL_ROLE, obj.getPortalRoleId().toExternalString());
		return rootElement;
	}//persist

    /** @see blackboard.persist.BbObjectXmlPersister#persistList(java.util.List, Document) */
	public Element persistList(List<UserRole> list, Document doc)
	  throws PersistenceException
	{
    Element rootElement = doc.createElement(STR_XML_USER_ROLES);
		Iterator<UserRole> i = list.iterator();

		while(i.hasNext())
		{
			// Children keep the list's iteration order, and an empty list gives an empty USERROLES
			// element.
			rootElement.appendChild(persist(i.next(), doc));
		}

		return rootElement;
	}
}//UserRoleXmlPersisterImpl
