/*
 * Rebuilds content handlers from XML laid out with the ContentHandlerXmlDef tags. The InputStream
 * overloads parse a document and pass its root element to the matching Element overload. loadList
 * walks the children of a CONTENTHANDLERS root and hands each CONTENTHANDLER child to load, which
 * copies one child element value into each handler field. In the stream overloads every exception
 * is rethrown as PersistenceException with the cause kept, including the IllegalArgumentException
 * for a wrong root.
 */
package blackboard.platform.plugin.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentHandlerXmlLoaderImpl
    extends BaseXmlLoader
    implements
    ContentHandlerXmlLoader,
    ContentHandlerXmlDef
{
  public ContentHandlerXmlLoaderImpl()
  {
  }

  public ContentHandler load(Element rootElement)
      throws IllegalArgumentException,
        PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_CONTENTHANDLER))
    {
      throw new IllegalArgumentException();
    }
    
    ContentHandler obj = new ContentHandler();
    // The id comes from the base loader's loadId, keyed by the data type of the freshly built
    // handler, and not from a named child element.
    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setIconList(XmlUtil.getElementValue(rootElement, STR_XML_ICON_LIST));
    obj.setName(XmlUtil.getElementValue(rootElement, STR_XML_NAME));
    obj.setHandle(XmlUtil.getElementValue(rootElement, STR_XML_HANDLE));
    obj.setIconToolbar(XmlUtil.getElementValue(rootElement, STR_XML_ICON_TOOLBAR));
    obj.setIconList(XmlUtil.getElementValue(rootElement, STR_XML_ICON_LIST));
    obj.setHttpActionCreate(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_CREATE));
    obj.setHttpActionModify(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_MODIFY));
    obj.setHttpActionRemove(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_REMOVE));
    // The new handler's current availability is passed to parseBoolean as the fallback value for
    // the AVAILABLEIND text.
    obj.isAvailable(XmlUtil.parseBoolean(XmlUtil.getElementValue(rootElement, STR_XML_AVAILABLE_IND), obj.isAvailable()));
    obj.setHttpActionView(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_VIEW));
    obj.setHttpActionCpView(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_CP_VIEW));
    obj.setApplication(XmlUtil.getElementValue(rootElement, STR_XML_APPLICATION));
    return obj;
  }

  public ContentHandler load(InputStream is)
      throws IllegalArgumentException,
        PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      // A badly formed stream and a root element with the wrong name both end here, so callers see
      // a single exception type.
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  public List<ContentHandler> loadList(Element rootElement)
      throws IllegalArgumentException,
        PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_CONTENTHANDLERS))
    {
      throw new IllegalArgumentException();
    }
    
    List<ContentHandler> list = new ArrayList<ContentHandler>();
    NodeList childList = rootElement.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      // Text nodes, comments and elements with other names are skipped. A CONTENTHANDLERS root
      // with no CONTENTHANDLER children therefore gives an empty list.
      if (childNode instanceof Element && childNode.getNodeName().equals(STR_XML_CONTENTHANDLER))
      {
        list.add(load((Element) childNode));
      }
    }
    return list;
  }

  public List<ContentHandler> loadList(InputStream is)
      throws IllegalArgumentException,
        PersistenceException
  {
    try
    {
      // The same wrapping as load(InputStream): an exception from parsing or from loadList becomes
      // a PersistenceException.
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }
}
