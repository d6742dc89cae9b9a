/*
 * Parses an XML stream back into ContentStatus objects. The stream is turned into a DOM, the root
 * name is checked, and each element child is read into one status with its id, content id, user id
 * and reviewed date. Any exception along the way, including the IllegalArgumentException from a
 * wrong element name, is wrapped in a PersistenceException carrying a localized parse-error
 * message.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentStatusXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentStatusXmlLoaderImpl extends BaseXmlLoader
    implements ContentStatusXmlLoader, ContentStatusXmlDef
{
  @Override
  public List<ContentStatus> loadList(InputStream inStream) throws PersistenceException
  {
    try
    {
      // Because the catch takes any Exception, a bad root name or a bad child name also surfaces
      // as a PersistenceException.
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);    
    }
  }

  private List<ContentStatus> loadList(Element rootElement) throws PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_CONTENT_STATUSES)) throw new IllegalArgumentException();


    List<ContentStatus> list = new ArrayList<ContentStatus>();
    NodeList childList = rootElement.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); ++nLoop)
    {
      Node childNode = childList.item(nLoop);
      // Whitespace and other non-element nodes are skipped, but every element child must be a
      // CONTENTSTATUS or the whole load fails.
      if ((childNode instanceof Element))
      {
        list.add(load((Element)childNode));
      }
    }
    return list;
  }

  private ContentStatus load(Element rootElement) throws PersistenceException
  {
    assertIsContentStatusElement(rootElement);

    ContentStatus contentStatus = new ContentStatus();

    // loadId is inherited and reads the id that the persister's persistId wrote on the element.
    contentStatus.setId(loadId(contentStatus.getDataType(), rootElement));

    String contentId = XmlUtil.getValueElementValue(rootElement, STR_XML_CONTENTID);
    // Ids are parsed against the persistence manager's container, with Content.DATA_TYPE for the
    // content id and User.DATA_TYPE for the user id.
    contentStatus.setContentId(XmlUtil.parseId(this._pm.getContainer(), Content.DATA_TYPE, contentId));

    String userId = XmlUtil.getValueElementValue(rootElement, STR_XML_USERID);
    contentStatus.setUserId(XmlUtil.parseId(this._pm.getContainer(), User.DATA_TYPE, userId));

    // The date text must be in the form that XmlUtil.formatDate writes on the persister side.
    contentStatus.setReviewedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(rootElement,
        STR_XML_REVIEW_DATE)));

    return contentStatus;
  }

  private void assertIsContentStatusElement(Element rootElement) throws IllegalArgumentException
  {
    if (!rootElement.getNodeName().equals(STR_XML_CONTENT_STATUS)) throw new IllegalArgumentException();

  }
}
