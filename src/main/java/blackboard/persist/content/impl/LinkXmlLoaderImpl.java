/*
 * Builds a Link from a LINK element, reading its id, title, availability flag, and the referrer
 * and referred-to references. The InputStream overload parses the stream into a DOM and hands its
 * root element to the Element overload. Each optional child that is absent leaves the matching
 * Link property at whatever new Link() set.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Link;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.LinkXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;

public class LinkXmlLoaderImpl extends BaseXmlLoader implements LinkXmlLoader, LinkXmlDef
{
   @Override
   public Link load(Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      // Any other root name is rejected with an IllegalArgumentException that carries no message.
      if(! rootElement.getNodeName().equals(STR_XML_LINK)) throw new IllegalArgumentException();
      
      Link obj = new Link();
      
      obj.setId(loadId(obj.getDataType(), rootElement));
      obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));
      
      Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
      if(flagsElement != null)
      {
         // Passes the current value as the fallback, so a missing or unparsable ISAVAILABLE keeps
         // the Link's initial availability.
         obj.setIsAvailable(
               XmlUtil.parseBoolean(
                     XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"),
                     obj.getIsAvailable()));
      }
      
      Element refElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_REFERRER, false);
      if(refElement != null)
      {
         String strRefId = refElement.getAttribute("id");
         String strRefType = refElement.getAttribute(STR_XML_ATTR_TYPE);
         // The type must be set before the id, because the id is parsed with the data type of the
         // type just set; an unrecognised type string falls back to ReferrerType.DEFAULT.
         obj.setReferrerType((Link.ReferrerType)XmlUtil.parseBbEnum(strRefType, Link.ReferrerType.class, Link.ReferrerType.DEFAULT));
         obj.setReferrerId(XmlUtil.parseId(_pm.getContainer(), obj.getReferrerType().toDataType(), strRefId));
      }
      
      Element refdElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_REFERREDTO, false);
      if(refdElement != null)
      {
         String strRefdId = refdElement.getAttribute("id");
         String strRefdType = refdElement.getAttribute(STR_XML_ATTR_TYPE);
         // Same order as for the referrer: type first, then the id typed from it, with
         // ReferredToType.DEFAULT as fallback.
         obj.setReferredToType((Link.ReferredToType)XmlUtil.parseBbEnum(strRefdType, Link.ReferredToType.class, Link.ReferredToType.DEFAULT));
         obj.setReferredToId(XmlUtil.parseId(_pm.getContainer(), obj.getReferredToType().toDataType(), strRefdId));
      }
      
      return obj;
   }
   
   @Override
   public Link load(InputStream is) throws IllegalArgumentException, PersistenceException
   {
      try
      {
         // Any failure here, including the IllegalArgumentException for a wrong root element, is
         // caught below and rethrown as a PersistenceException.
         return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
      }
      catch(Exception e)
      {
         // The message comes from the "common" resource bundle, and the original exception is kept
         // as the cause.
         BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
         throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
      }
   }
}
