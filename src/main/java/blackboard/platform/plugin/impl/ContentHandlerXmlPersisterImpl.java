/*
 * Writes content handlers as DOM elements in the tag layout that ContentHandlerXmlLoaderImpl reads
 * back. persist builds one CONTENTHANDLER element from a handler's fields. persistList wraps one
 * such element per handler, in list order, inside a CONTENTHANDLERS element. The elements are
 * created by the caller's document but never appended to it, so the caller must attach the
 * returned element.
 */
package blackboard.platform.plugin.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ContentHandlerXmlPersisterImpl
    extends BaseXmlPersister
    implements
    ContentHandlerXmlPersister,
    ContentHandlerXmlDef
{
  public ContentHandlerXmlPersisterImpl()
  {
  }

  public Element persist(ContentHandler obj, Document doc)
      throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_CONTENTHANDLER);
    // The id is written by the base persister's persistId and not as a named child, which matches
    // the loader's use of loadId.
    persistId(obj, rootElement);
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ICON_LIST, obj.getIconList());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_NAME, obj.getName());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_HANDLE, obj.getHandle());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ICON_TOOLBAR, obj.getIconToolbar());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ICON_LIST, obj.getIconList());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ACTION_HTTP_CREATE, obj.getHttpActionCreate());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ACTION_HTTP_MODIFY, obj.getHttpActionModify());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ACTION_HTTP_REMOVE, obj.getHttpActionRemove());
    // Availability is stored as the text from String.valueOf, for example true becomes "true".
    // That is the text the loader passes to parseBoolean.
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_AVAILABLE_IND, String.valueOf(obj.isAvailable()));
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ACTION_HTTP_VIEW, obj.getHttpActionView());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ACTION_HTTP_CP_VIEW, obj.getHttpActionCpView());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_APPLICATION, obj.getApplication()); 
    return rootElement;
  }

  public Element persistList(List<ContentHandler> list, Document doc)
      throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_CONTENTHANDLERS);
    for (Iterator<ContentHandler> i = list.iterator(); i.hasNext();)
    {
      rootElement.appendChild(persist(i.next(), doc));
    }
    return rootElement;
  }
}
