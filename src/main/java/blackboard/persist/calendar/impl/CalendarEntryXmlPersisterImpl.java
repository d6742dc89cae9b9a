/*
 * Writes a CalendarEntry as a CALENDAR element in the layout CalendarEntryXmlLoaderImpl reads
 * back: id, title, description with its text and format, creator, type, then start and end dates.
 */
package blackboard.persist.calendar.impl;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.PersistenceException;
import blackboard.persist.calendar.CalendarEntryXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CalendarEntryXmlPersisterImpl extends BaseXmlPersister
    implements CalendarEntryXmlPersister, CalendarEntryXmlDef
{

  public CalendarEntryXmlPersisterImpl()
  {
  }

  public Element persist(CalendarEntry obj, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "CALENDAR", null);
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", obj.getTitle());
    Element descElement = XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", null);
    // Description is always written, so the entry must have a non-null description or this line
    // throws a NullPointerException.
    XmlUtil.buildChildElement(doc, descElement, "TEXT", obj.getDescription().getText());
    XmlUtil.buildChildValueElement(doc, descElement, "TYPE", DbFormattedTextMapping.typeToString(obj.getDescription().getType()));
    Element userElement = XmlUtil.buildChildElement(doc, rootElement, "USERID", null);
    // The id returned by persistMappedId is stored back on the entry, so writing XML can change
    // the entry's creator id.
    obj.setCreatorUserId(persistMappedId(obj.getCreatorUserId(), userElement, "value"));
    XmlUtil.buildChildValueElement(doc, rootElement, "TYPE", XmlUtil.writeBbEnum(obj.getType()));
    Element datesElement = persistDates(obj, doc, rootElement);
    // START and END go under the element persistDates returns, which matches where the loader
    // looks for them.
    XmlUtil.buildChildValueElement(doc, datesElement, "START", XmlUtil.formatDate(obj.getStartDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "END", XmlUtil.formatDate(obj.getEndDate()));
    return rootElement;
  }
}
