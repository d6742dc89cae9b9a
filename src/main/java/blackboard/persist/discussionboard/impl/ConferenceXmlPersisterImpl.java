/*
 * Writes Conference objects as DOM elements in the layout the loader reads back. Each one becomes
 * a CONFERENCE element holding the id, title, a DESCRIPTION with TEXT and TYPE children, area,
 * icon path, group id, a FLAGS block with ISAVAILABLE, and the dates. persistList gathers the
 * results under a single CONFERENCES element created from the same document.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConferenceXmlPersisterImpl
    extends BaseXmlPersister
    implements ConferenceXmlPersister, ConferenceXmlDef
{
  /**
   * @see blackboard.persist.discussionboard.ConferenceXmlPersister#persist(blackboard.data.discussionboard.Conference, org.w3c.dom.Document)
   */
  @Override
  public Element persist(Conference obj, Document doc)
      throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_CONFERENCE, null);
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TITLE,
        obj.getTitle());

    Element descElement = XmlUtil.buildChildElement(doc, rootElement,
        STR_XML_DESCRIPTION, null);
    XmlUtil.buildChildElement(doc, descElement, STR_XML_TEXT, obj
        .getDescription().getText());
    XmlUtil.buildChildValueElement(doc, descElement, STR_XML_TYPE,
        DbFormattedTextMapping.typeToString(obj.getDescription().getType()));

    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_AREA, obj
        .getArea());

    // A missing icon is written as an empty ICON value, so the tag is present in both branches.
    if (obj.getIcon() != null)
    {
      XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ICON, obj
          .getIcon().getPath());
    }
    else
    {
      XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ICON, "");
    }

    Element groupElement = XmlUtil.buildChildElement(doc, rootElement,
        STR_XML_GROUPID, null);

    // The id returned by persistMappedId replaces the conference's group id, so persisting can
    // change obj itself; it is stored on GROUPID under the name value.
    obj.setGroupId(persistMappedId(obj.getGroupId(), groupElement,
        "value"));

    // flags
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement,
        "FLAGS", null);
    // String.valueOf writes the flag as true or false.
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE",
        String.valueOf(obj.getIsAvailable()));

    // dates
    persistDates(obj, doc, rootElement);
    return rootElement;
  }

  /**
   * @see blackboard.persist.discussionboard.ConferenceXmlPersister#persistList(java.util.List, org.w3c.dom.Document)
   */
  @Override
  public Element persistList(List<Conference> list, Document doc)
      throws PersistenceException
  {
    // createElement leaves the CONFERENCES root detached from doc, so attaching it is up to the
    // caller. An empty list gives an empty root.
    Element rootElement = doc.createElement(STR_XML_CONFERENCES);
    Iterator<Conference> i = list.iterator();

    while (i.hasNext())
    {
      rootElement.appendChild(persist(i.next(), doc));
    }

    return rootElement;
  }
}
