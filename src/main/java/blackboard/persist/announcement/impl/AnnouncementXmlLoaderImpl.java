/*
 * Builds an Announcement from an XML element rooted at ANNOUNCEMENT, reading id, title, body,
 * permanence, creator, restriction dates, order and title color from child elements. The stream
 * overload parses a document first and then delegates to the element overload.
 */
package blackboard.persist.announcement.impl;

import blackboard.base.FormattedText;
import blackboard.data.announcement.Announcement;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AnnouncementXmlLoaderImpl
  extends BaseXmlLoader
  implements AnnouncementXmlLoader, AnnouncementXmlDef
{
  public Announcement load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    // Rejects any other root name before an object is created.
    if (!rootElement.getNodeName().equals("ANNOUNCEMENT")) {
      throw new IllegalArgumentException();
    }
    Announcement obj = new Announcement();
    
    obj.setId(loadId(obj.getDataType(), rootElement));
    
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));
    
    // The body's format type is derived from the two boolean flags ISHTML and ISNEWLINELITERAL.
    obj.setBody(new FormattedText(XmlUtil.getElementValue(rootElement, "TEXT"), 
    
      DbFormattedTextMapping.flagsToType(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, "ISHTML")), XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, "ISNEWLINELITERAL")))));
    
    // The object's current isPermanent value is given as the default to parseBoolean.
    obj.setIsPermanent(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, "ISPERMANENT"), obj.getIsPermanent()));
    
    String strUserId = XmlUtil.getValueElementValue(rootElement, "USERID");
    // The creator id is resolved against the persistence manager's container as a User id.
    obj.setCreatorUserId(XmlUtil.parseId(this._pm.getContainer(), User.DATA_TYPE, strUserId));
    // If loadDates returns null, the restriction start and end dates are left unset.
    Element datesElement = loadDates(obj, rootElement);
    if (datesElement != null)
    {
      obj.setRestrictionStartDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "RESTRICTSTART"), null));
      obj.setRestrictionEndDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "RESTRICTEND"), null));
    }
    // A missing or unparseable ORDERNUM is given -1 as the default.
    obj.setPosition(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, "ORDERNUM"), -1));
    obj.setTitleColor(XmlUtil.getValueElementValue(rootElement, "TITLECOLOR"));
    
    return obj;
  }
  
  public Announcement load(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      Document doc = XmlUtil.createDocFromInputStream(is);
      
      return load(doc.getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }
}
