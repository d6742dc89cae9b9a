/*
 * Writes an Announcement as an ANNOUNCEMENT element that mirrors what the XML loader reads. The
 * body goes under DESCRIPTION, as TEXT plus a FLAGS element holding ISHTML and ISNEWLINELITERAL,
 * both derived from the body's format type. The creator id is written through persistMappedId, and
 * the value it returns replaces the id on the passed object, so this method changes its input. The
 * restriction dates go into the element returned by persistDates.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AnnouncementXmlPersisterImpl
  extends BaseXmlPersister
  implements AnnouncementXmlPersister, AnnouncementXmlDef
{
  public Element persist(Announcement obj, Document doc)
    throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "ANNOUNCEMENT", null);
    
    persistId(obj, rootElement);
    
    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", obj.getTitle());
    
    Element bodyElement = XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", null);
    // getBody() must be non-null here, because both its text and its type are read.
    XmlUtil.buildChildElement(doc, bodyElement, "TEXT", obj.getBody().getText());
    Element bodyFlagsElement = XmlUtil.buildChildElement(doc, bodyElement, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, bodyFlagsElement, "ISHTML", String.valueOf(DbFormattedTextMapping.typeToHtmlInd(obj.getBody().getType())));
    XmlUtil.buildChildValueElement(doc, bodyFlagsElement, "ISNEWLINELITERAL", String.valueOf(DbFormattedTextMapping.typeToLineBreakInd(obj.getBody().getType())));
    
    XmlUtil.buildChildValueElement(doc, rootElement, "ISPERMANENT", String.valueOf(obj.getIsPermanent()));
    
    Element userElement = XmlUtil.buildChildElement(doc, rootElement, "USERID", null);
    // The object's creator user id is overwritten with whatever persistMappedId returns.
    obj.setCreatorUserId(persistMappedId(obj.getCreatorUserId(), userElement, "value"));
    Element datesElement = persistDates(obj, doc, rootElement);
    XmlUtil.buildChildValueElement(doc, datesElement, "RESTRICTSTART", XmlUtil.formatDate(obj.getRestrictionStartDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "RESTRICTEND", XmlUtil.formatDate(obj.getRestrictionEndDate()));
    
    // The position is written as a decimal string, so a position of -1 is written as "-1".
    XmlUtil.buildChildValueElement(doc, rootElement, "ORDERNUM", String.valueOf(obj.getPosition()));
    
    XmlUtil.buildChildValueElement(doc, rootElement, "TITLECOLOR", obj.getTitleColor());
    
    return rootElement;
  }
}
