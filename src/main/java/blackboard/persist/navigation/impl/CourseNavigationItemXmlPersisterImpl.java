/*
 * Writes course navigation items into a DOM document, producing the shape the XML loader reads.
 * persist builds one NAVIGATIONSETTING element carrying the id and the handle and enabled
 * attributes. persistList puts one such element per list item under a NAVIGATIONSETTINGS element.
 * The elements are created by the given document, but the returned root is not attached to it; the
 * caller places it.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.navigation.CourseNavigationItemXmlPersister;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CourseNavigationItemXmlPersisterImpl extends BaseXmlPersister implements CourseNavigationItemXmlPersister, CourseNavigationItemXmlDef
{
	public CourseNavigationItemXmlPersisterImpl()
	{
	}

	public Element persist(CourseNavigationItem obj, Document doc) throws PersistenceException
	{
		Element rootElement = doc.createElement(STR_XML_NAVIGATIONSETTING);
			
		// persist the id
		persistId(obj, rootElement);
		// persist attributes
		rootElement.setAttribute(STR_XML_ATTR_HANDLE, obj.getInternalHandle());
		// The flag is written as the text true or false, the form the loader reads back.
		rootElement.setAttribute(STR_XML_ATTR_ENABLED, String.valueOf(obj.getIsEnabled()));
		
		return rootElement;
	}
	
	public Element persistList(List<CourseNavigationItem> list, Document doc) throws PersistenceException 
	{
		Element rootElement = doc.createElement(STR_XML_NAVIGATIONSETTINGS);
		Iterator<CourseNavigationItem> i = list.iterator();
		CourseNavigationItem obj;
			
		while(i.hasNext())
    	{
			obj = i.next();
			// Children follow the list's iteration order; an empty list yields an empty
			// NAVIGATIONSETTINGS element.
			rootElement.appendChild(persist(obj, doc));
    	}
		
		return rootElement;
	}
}
