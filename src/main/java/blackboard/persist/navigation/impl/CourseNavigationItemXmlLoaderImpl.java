/*
 * Parses course navigation items out of a DOM. load turns one NAVIGATIONSETTING element into an
 * item with its id, handle and enabled flag. loadList walks the direct children of a
 * NAVIGATIONSETTINGS element and calls load on each matching child. The InputStream overloads
 * build a document first and then hand its root element to the Element versions.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.navigation.CourseNavigationItemXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CourseNavigationItemXmlLoaderImpl extends BaseXmlLoader implements CourseNavigationItemXmlLoader, CourseNavigationItemXmlDef
{
	public CourseNavigationItemXmlLoaderImpl()
	{
	}

	public CourseNavigationItem load(Element rootElement) throws IllegalArgumentException, PersistenceException
	{
		// check that I'm parsing the right kind of element
		if(!rootElement.getNodeName().equals(STR_XML_NAVIGATIONSETTING))
			throw new IllegalArgumentException();
		
		CourseNavigationItem obj = new CourseNavigationItem();
		
		// load the attributes
		obj.setId(loadId(obj.getDataType(), rootElement));
		obj.setInternalHandle(rootElement.getAttribute(STR_XML_ATTR_HANDLE)); 
		// The new item's own enabled flag is passed as the second argument, so a missing or blank
		// attribute can fall back to that value.
		obj.setIsEnabled(XmlUtil.parseBoolean(rootElement.getAttribute(STR_XML_ATTR_ENABLED), obj.getIsEnabled())); 
		
		return obj;
	}

	public CourseNavigationItem load(InputStream is) throws IllegalArgumentException, PersistenceException
	{
		try
		{
			Document doc = XmlUtil.createDocFromInputStream(is);
			return load(doc.getDocumentElement());
		}
		catch(Exception e)
		{
			// The catch also takes the IllegalArgumentException that load throws for a wrong root
			// element, so through this overload that case reaches the caller as a
			// PersistenceException.
			throw new PersistenceException("Unable to parse provided InputStream.", e);
		}
	}

	public List<CourseNavigationItem> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException
	{
		// check that I'm parsing the right kind of element
		if(!rootElement.getNodeName().equals(STR_XML_NAVIGATIONSETTINGS))
			throw new IllegalArgumentException();
		
		List<CourseNavigationItem> list = new ArrayList<CourseNavigationItem>();
		
		NodeList childList = rootElement.getChildNodes();
		Node child;
		
		// look for Navigation Item children
		for(int nLoop = 0;nLoop < childList.getLength();nLoop++)
		{
			child = childList.item(nLoop);
			
			// Only direct children are examined, not deeper descendants; text nodes, comments and
			// elements with any other name are skipped.
			if((child instanceof Element) && child.getNodeName().equals(STR_XML_NAVIGATIONSETTING))
			{
				list.add(load((Element)child));
			}
		}
		
		return list;
	}

	public List<CourseNavigationItem> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
	{
		try
		{
			Document doc = XmlUtil.createDocFromInputStream(is);
			return loadList(doc.getDocumentElement());
		}
		catch(Exception e)
		{
			// As in the single-item stream overload, a root other than NAVIGATIONSETTINGS is
			// rethrown here as a PersistenceException.
			throw new PersistenceException("Unable to parse provided InputStream.", e);
		}
	}
}
