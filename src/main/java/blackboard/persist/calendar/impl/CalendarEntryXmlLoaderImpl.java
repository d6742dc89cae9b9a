/*
 * Rebuilds a CalendarEntry from XML in the CALENDAR layout that CalendarEntryXmlPersisterImpl
 * writes. The stream form parses a document and passes its root to the element form, which reads
 * id, title, description, creator, type and dates in turn. Optional elements that are absent leave
 * the new entry's own values in place.
 */
package blackboard.persist.calendar.impl;

import blackboard.base.FormattedText;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.calendar.CalendarEntryXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;

public class CalendarEntryXmlLoaderImpl extends BaseXmlLoader
    implements CalendarEntryXmlLoader, CalendarEntryXmlDef
{

  public CalendarEntryXmlLoaderImpl()
  {
  }

  public CalendarEntry load(Element rootElement) throws IllegalArgumentException,
      PersistenceException
  {
    // Any root other than CALENDAR is rejected before an entry is created.
    if (!rootElement.getNodeName().equals("CALENDAR"))
      throw new IllegalArgumentException();
    CalendarEntry obj = new CalendarEntry();
    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));
    Element descElement = XmlUtil.getFirstNamedElement(rootElement, "DESCRIPTION", false);
    // Description text and format are read only when a DESCRIPTION element exists; its TYPE child
    // gives the format through stringToType.
    if (descElement != null)
      obj.setDescription(new FormattedText(XmlUtil.getElementValue(descElement, "TEXT"),
          DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue(descElement, "TYPE"))));
    String strUserId = XmlUtil.getValueElementValue(rootElement, "USERID");
    obj.setCreatorUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, strUserId));
    Element typeElement = XmlUtil.getFirstNamedElement(rootElement, "TYPE", false);
    if (typeElement != null)
    {
      String strTemp = XmlUtil.getValueElementValue(typeElement);
      // Type.DEFAULT is passed to parseBbEnum as the fallback value.
      obj.setType((CalendarEntry.Type) XmlUtil.parseBbEnum(strTemp, blackboard.data.calendar.CalendarEntry.Type.class,
          blackboard.data.calendar.CalendarEntry.Type.DEFAULT));
    }
    Element datesElement = loadDates(obj, rootElement);
    if (datesElement != null)
    {
      // Start and end are read only when loadDates returns a dates element, with null passed as
      // parseDate's default.
      obj.setStartDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "START"), null));
      obj.setEndDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "END"), null));
    }
    return obj;
  }

  public CalendarEntry load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      // Every exception, including the IllegalArgumentException for a wrong root element, is
      // rethrown here as a PersistenceException.
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }
}
