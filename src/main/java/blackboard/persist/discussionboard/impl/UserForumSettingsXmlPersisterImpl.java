package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserForumSettingsXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Persists a single UserForumSettings data object or a list of them into
 * DOM elements.
 */

public class UserForumSettingsXmlPersisterImpl extends BaseXmlPersister implements
	                                     UserForumSettingsXmlPersister,
                                             UserForumSettingsXmlDef
{


	/** (non-Javadoc)
	 * @see blackboard.persist.discussionboard.UserForumSettingsXmlPersister#persist(blackboard.data.discussionboard.UserForumSettings,
	 * org.w3c.dom.Document)
	 */
	@Override
	public Element persist(UserForumSettings obj, Document doc) throws PersistenceException
	{
		// Each call builds one USERFORUMSETTING element in the given document; persistId records
		// the object's own id on it before any child is added.
		Element elem = doc.createElement("USERFORUMSETTING");
		persistId(obj, elem);

		// USERID and FORUMID are built with no text, and the mapped id goes into a "value"
		// attribute.
		Element childElement = XmlUtil.buildChildElement(doc, elem, "USERID", null);
		persistMappedId(obj.getUserId(), childElement, "value");

		childElement = XmlUtil.buildChildElement(doc, elem, "FORUMID", null);
		persistMappedId(obj.getForumId(), childElement, "value");

		// LASTMSGID
		childElement = XmlUtil.buildChildElement(doc, elem, "LASTMSGID", null);
		
		// SEARCHSORT
		XmlUtil.buildChildElement(doc, elem, "SEARCHSORT", obj.getSearchSort());

		// MSGSORT
		XmlUtil.buildChildElement(doc, elem, "MSGSORT", obj.getMessageSort());

		// ALIAS
		XmlUtil.buildChildElement(doc, elem, "ALIAS", obj.getAlias());

		// FORUMROLE
		if(obj.getForumRole() != null)
		{
			// FORUMROLE is written only when a role is set, so a missing role leaves out the
			// element entirely rather than writing an empty one.
			XmlUtil.buildChildElement(doc, elem, "FORUMROLE", obj.getForumRole().getName());
		}

		return elem;
	}


	/** (non-Javadoc)
	 * @see blackboard.persist.discussionboard.UserForumSettingsXmlPersister#persistList(java.util.List,org.w3c.dom.Document)
	 */
	@Override
	public Element persistList(List<UserForumSettings> list, Document doc) throws PersistenceException
	{

		// The list is a java.util.List of UserForumSettings
		// First create an element for the list itself.  Note the name of the list element
		Element listElement = doc.createElement("USERFORUMSETTINGS");

		// Elements are appended in list order, so the XML keeps the caller's ordering; an empty
		// list yields an empty USERFORUMSETTINGS element.
		int iMax = list.size();
		for (int i = 0; i < iMax; i++)
		{
			UserForumSettings obj = list.get(i);

			// persist the object
			Element elem = persist(obj, doc);

			// append the persisted object as a child
			listElement.appendChild(elem);

		}

		// return the list element
		return listElement;
	}
}
