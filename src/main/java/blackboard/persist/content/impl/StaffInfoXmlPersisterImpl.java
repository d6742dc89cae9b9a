/*
 * Builds a STAFFINFO DOM element from a StaffInfo object and returns it. The element holds the id,
 * the title, a BIOGRAPHY block with text, color and two format flags, availability and folder
 * flags, and a CONTACT block with name parts, email, phone and office details. After those come
 * the homepage URL, an image path and the dates. Every child is created through the passed
 * Document and nested under the returned root.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.StaffInfo;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML persister for StaffInfo.
 */
public class StaffInfoXmlPersisterImpl extends BaseXmlPersister
  implements StaffInfoXmlPersister, StaffInfoXmlDef
{
  /**
   * Implementation of the interface method.
   * See the corresponding JavaDoc for information about parameters, return values, etc.
   */
  public Element persist(StaffInfo obj, Document doc) throws PersistenceException
  {
    Element e = XmlUtil.buildElement(doc, "STAFFINFO", null);
    persistId(obj, e);
    XmlUtil.buildChildValueElement(doc, e, "TITLE", obj.getTitle());

    // BIOGRAPHY info
    Element bio = XmlUtil.buildChildElement(doc, e, "BIOGRAPHY", null);
    XmlUtil.buildChildElement(doc, bio, "TEXT", obj.getBiography().getText());
    // The TEXTCOLOR value under BIOGRAPHY is taken from the object's title color.
    XmlUtil.buildChildValueElement(doc, bio, "TEXTCOLOR", obj.getTitleColor());

    // BIOGRAPHY FLAGS
    Element bioflags = XmlUtil.buildChildElement(doc, bio, "FLAGS", null);
    // ISHTML and ISNEWLINELITERAL both come from the same biography text type, each converted to
    // an indicator by DbFormattedTextMapping and written as its String.valueOf text.
    XmlUtil.buildChildValueElement(doc, bioflags, "ISHTML", 
      String.valueOf(DbFormattedTextMapping.typeToHtmlInd(obj.getBiography().getType())));
    XmlUtil.buildChildValueElement(doc, bioflags, "ISNEWLINELITERAL", 
      String.valueOf(DbFormattedTextMapping.typeToLineBreakInd(obj.getBiography().getType())));
      
    // FLAGS
    Element flags = XmlUtil.buildChildElement(doc, e, "FLAGS", null);
    // Both flags are written as the String.valueOf text of their getters.
    XmlUtil.buildChildValueElement(doc, flags, "ISAVAILABLE", String.valueOf(obj.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flags, "ISFOLDER", String.valueOf(obj.getIsFolder()));
    
    // CONTACT INFO
    Element contact = XmlUtil.buildChildElement(doc, e, "CONTACT", null);
    Element name = XmlUtil.buildChildElement(doc, contact, "NAME", null);
    XmlUtil.buildChildValueElement(doc, name, "FORMALTITLE", obj.getSirTitle());
    XmlUtil.buildChildValueElement(doc, name, "GIVEN", obj.getGivenName());
    XmlUtil.buildChildValueElement(doc, name, "FAMILY", obj.getFamilyName());
    XmlUtil.buildChildValueElement(doc, contact, "EMAIL", obj.getEmail());
    XmlUtil.buildChildValueElement(doc, contact, "PHONE", obj.getPhone());

    // OFFICE nests under CONTACT, so hours and address sit two levels below the root.
    Element office = XmlUtil.buildChildElement(doc, contact, "OFFICE", null);
    XmlUtil.buildChildValueElement(doc, office, "HOURS", obj.getOfficeHours());
    XmlUtil.buildChildValueElement(doc, office, "ADDRESS", obj.getOfficeAddress());

    // HOMEPAGE
    XmlUtil.buildChildValueElement(doc, e, "HOMEPAGE", obj.getHomePageUrl());

    // IMAGE - special handling for a resource.
    if(obj.getImageFile() != null)
    {
      // The path is written when a file is set. Otherwise the else branch writes an empty value,
      // so an IMAGE element is present in every output.
      XmlUtil.buildChildValueElement(doc, e, "IMAGE", obj.getImageFile().getPath());
    }
    else
    {
      XmlUtil.buildChildValueElement(doc, e, "IMAGE", "");
    }

    // Dates are appended after every other child, so they come last in document order.
    persistDates(obj, doc, e);

    return e;
  }
}
