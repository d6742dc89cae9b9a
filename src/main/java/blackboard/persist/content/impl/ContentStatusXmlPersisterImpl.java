/*
 * Writes a list of ContentStatus objects as XML in the layout the XML loader reads. persistList
 * creates the CONTENTSTATUSES root and appends one CONTENTSTATUS element per status, in list
 * order. Each element carries the status id through persistId, CONTENTID and USERID children whose
 * value is written by persistMappedId, and a formatted REVIEWDATE.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ContentStatus;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentStatusXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContentStatusXmlPersisterImpl extends BaseXmlPersister
    implements ContentStatusXmlPersister, ContentStatusXmlDef
{
  @Override
  public Element persistList(List<ContentStatus> list, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_CONTENT_STATUSES);
    // An empty list gives an empty root element.
    for (Iterator<ContentStatus> i = list.iterator(); i.hasNext(); )
    {
      rootElement.appendChild(persist((ContentStatus)i.next(), doc));
    }
    return rootElement;
  }

  private Node persist(
      ContentStatus contentStatus,
      Document doc) throws PersistenceException
  {
    Element rootElement = createRootElement(contentStatus, doc);
    Element ciElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_CONTENTID, null);
    // The Id returned by persistMappedId is stored back on the status, so the objects passed in
    // are changed by persisting.
    contentStatus.setContentId(persistMappedId(contentStatus.getContentId(), ciElement, "value"));

    Element uiElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_USERID, null);
    contentStatus.setUserId(persistMappedId(contentStatus.getUserId(), uiElement, "value"));

    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_REVIEW_DATE, XmlUtil.formatDate(contentStatus.getReviewedDate()));

    return rootElement;
  }

  private Element createRootElement(ContentStatus contentStatus, Document doc)
      throws PersistenceException
  {
    // The id is written on this element, and the loader reads it back with loadId.
    Element rootElement = doc.createElement(STR_XML_CONTENT_STATUS);

    persistId(contentStatus, rootElement);

    return rootElement;
  }
}
