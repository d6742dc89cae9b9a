/*
 * Rebuilds Conference objects from XML written with the tags of ConferenceXmlDef, either from a
 * DOM element or by first parsing an InputStream into a document. Loading one conference checks
 * the root tag, then fills the id, title, optional description, area, icon, group id, optional
 * availability flag and dates, in that order. Loading a list walks the children of a CONFERENCES
 * root and hands each CONFERENCE child to the single loader. The stream overloads turn every
 * failure, including a wrong root tag, into PersistenceException.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConferenceXmlLoaderImpl
    extends BaseXmlLoader
    implements ConferenceXmlLoader, ConferenceXmlDef
{
  /**
   * @see blackboard.persist.discussionboard.ConferenceXmlLoader#load(org.w3c.dom.Element)
   */
  @Override
  public Conference load(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    // A root with any other name, CONFERENCES included, is rejected, so a collection has to go
    // through loadList instead.
    if (!rootElement.getNodeName().equals(STR_XML_CONFERENCE))
    {
      throw new IllegalArgumentException();
    }

    Conference obj = new Conference();

    obj.setId(loadId(obj.getDataType(), rootElement));

    obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));

    // Description
    Element descElement = XmlUtil.getFirstNamedElement(rootElement,
        STR_XML_DESCRIPTION, false);

    // DESCRIPTION is optional; when it is absent the new conference keeps the description it was
    // constructed with. TEXT is read as the element's own value while TYPE is read as a value
    // element, which matches how the persister writes the two children.
    if (descElement != null)
    {
      obj.setDescription(new FormattedText(XmlUtil.getElementValue(
          descElement, STR_XML_TEXT), DbFormattedTextMapping
          .stringToType(XmlUtil.getValueElementValue(descElement,
          STR_XML_TYPE))));
    }

    obj.setArea(XmlUtil.getValueElementValue(rootElement, STR_XML_AREA));

    obj.setIcon(new BbFile(XmlUtil.getValueElementValue(rootElement,
        STR_XML_ICON)));

    // GroupId
    String strGroupId = XmlUtil.getValueElementValue(rootElement,
        STR_XML_GROUPID);

    // The group id string is parsed into a Group-typed id within the persistence manager's
    // container.
    obj.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE,
        strGroupId));

    // flags
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement,
        "FLAGS", false);

    if (flagsElement != null)
    {
      // The new object's current availability is passed as the fallback value, so a missing FLAGS
      // element leaves it unchanged.
      obj.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(
          flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
    }

    // dates
    loadDates(obj, rootElement);

    return obj;
  }

  /**
   * @see blackboard.persist.discussionboard.ConferenceXmlLoader#load(java.io.InputStream)
   */
  @Override
  public Conference load(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      // The catch takes every Exception, so the IllegalArgumentException thrown for a wrong root
      // tag also reaches callers as PersistenceException.
      throw new PersistenceException(
          "Unable to parse provided InputStream.", e);
    }
  }

  /**
   * @see blackboard.persist.discussionboard.ConferenceXmlLoader#loadList(org.w3c.dom.Element)
   */
  @Override
  public BbList<Conference> loadList(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_CONFERENCES))
    {
      throw new IllegalArgumentException();
    }

    BbList<Conference> list = new BbList<Conference>();
    NodeList childList = rootElement.getChildNodes();
    Node childNode;

    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      childNode = childList.item(nLoop);

      // Only element children named CONFERENCE are loaded; whitespace text, comments and other
      // tags are skipped, so a root with no such children yields an empty list. An exception from
      // any one child stops the whole list.
      if (childNode instanceof Element &&
          childNode.getNodeName().equals(STR_XML_CONFERENCE))
      {
        list.add(load((Element)childNode));
      }
    }

    return list;
  }

  /**
   * @see blackboard.persist.discussionboard.ConferenceXmlLoader#loadList(java.io.InputStream)
   */
  @Override
  public BbList<Conference> loadList(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.",
          e);
    }
  }
}
