/*
 * Writes a Link as a LINK element in the layout LinkXmlLoaderImpl reads back: id, TITLE,
 * FLAGS/ISAVAILABLE, and REFERRER and REFERREDTO elements with id and type attributes. The element
 * is built in the caller's Document and returned to the caller.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Link;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.LinkXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LinkXmlPersisterImpl extends BaseXmlPersister implements LinkXmlPersister, LinkXmlDef
{
   @Override
   public Element persist(Link obj, Document doc) throws PersistenceException
   {
      Element rootElement = XmlUtil.buildElement(doc, STR_XML_LINK, null);
      
      persistId(obj, rootElement);
      
      XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TITLE, obj.getTitle());
      
      Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
      // Availability is written as "true" or "false" via String.valueOf, the form the loader
      // parses back.
      XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String.valueOf(obj.getIsAvailable()));
      
      Element refElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_REFERRER, null);
      // persistMappedId writes the id attribute and its result is stored back on the Link, so
      // persisting also replaces the object's referrer and referred-to ids.
      obj.setReferrerId(persistMappedId(obj.getReferrerId(), refElement, "id"));
      refElement.setAttribute(STR_XML_ATTR_TYPE, XmlUtil.writeBbEnum(obj.getReferrerType()));
      
      Element refdElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_REFERREDTO, null);
      obj.setReferredToId(persistMappedId(obj.getReferredToId(), refdElement, "id"));
      refdElement.setAttribute(STR_XML_ATTR_TYPE, XmlUtil.writeBbEnum(obj.getReferredToType()));

      return rootElement;
   }
}
