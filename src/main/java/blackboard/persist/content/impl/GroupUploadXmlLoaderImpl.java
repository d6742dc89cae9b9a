/*
 * Reads group uploads back from XML. The stream is parsed into a DOM, the root must be
 * GROUPUPLOADS, and each child element becomes a GroupUpload. Each UPLOAD element is read field by
 * field: the id, group id, course membership id and dates, then the nested FILE element, which
 * goes to the UploadedFileXmlLoader. It mirrors GroupUploadXmlPersisterImpl and uses the same tag
 * names from GroupUploadXmlDef.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.GroupUpload;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.GroupUploadXmlLoader;
import blackboard.persist.content.UploadedFileXmlLoader;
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

public class GroupUploadXmlLoaderImpl extends BaseXmlLoader implements GroupUploadXmlLoader, GroupUploadXmlDef
{
  public List<GroupUpload> loadList(InputStream inStream) throws PersistenceException
  {
    try
    {
      // Any failure in parsing or loading is caught below and rethrown as a PersistenceException
      // with a localized message, keeping the cause. This includes the IllegalArgumentException
      // for a wrong root or child tag.
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  private List<GroupUpload> loadList(Element rootElement) throws PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_GROUPUPLOADS)) throw new IllegalArgumentException();

    List<GroupUpload> list = new ArrayList<GroupUpload>();

    NodeList childList = rootElement.getChildNodes();
    // Only element children are loaded, so text nodes such as whitespace between tags are skipped.
    // An empty GROUPUPLOADS element yields an empty list.
    for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element)
      {
        // A child element with any name other than UPLOAD makes load throw, so one stray element
        // aborts the whole list.
        list.add(load((Element)childNode));
      }
    }

    return list;
  }

  private GroupUpload load(Element rootElement) throws PersistenceException
  {
    assertIsGroupUploadElement(rootElement);

    GroupUpload groupUpload = new GroupUpload();
    // The calls read independent fields, but loadFile comes last so that it reads the nested FILE
    // element after the scalar values.
    loadId(groupUpload, rootElement);
    loadGroupId(groupUpload, rootElement);
    loadCourseMembershipId(groupUpload, rootElement);
    loadDates(groupUpload, rootElement);
    loadFile(groupUpload, rootElement);

    return groupUpload;
  }

  private void assertIsGroupUploadElement(Element rootElement) throws IllegalArgumentException
  {
    if (!rootElement.getNodeName().equals(STR_XML_UPLOAD)) throw new IllegalArgumentException();
  }

  private void loadId(GroupUpload groupUpload, Element rootElement) throws PersistenceException
  {
    // The inherited loadId receives the GroupUpload data type, so the parsed value becomes an Id
    // of that kind.
    groupUpload.setId(loadId(groupUpload.getDataType(), rootElement));
  }

  private void loadGroupId(GroupUpload groupUpload, Element rootElement) throws PersistenceException
  {
    String groupId = XmlUtil.getValueElementValue(rootElement, STR_XML_GROUPID);
    // The GROUPID text is parsed into an Id of the Group data type through the persistence
    // manager's container.
    groupUpload.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, groupId));
  }

  private void loadCourseMembershipId(GroupUpload groupUpload, Element rootElement) throws PersistenceException
  {
    String courseMembershipId = XmlUtil.getValueElementValue(rootElement, STR_XML_COURSEMEMBERSHIPID);
    groupUpload.setCourseMembershipId(XmlUtil.parseId(_pm.getContainer(), CourseMembership.DATA_TYPE, courseMembershipId));
  }

  private void loadDates(GroupUpload groupUpload, Element rootElement)
  {
    // The inherited loadDates returns the dates element, and the UPLOADED value is read from it
    // here and parsed with XmlUtil.parseDate.
    Element datesElement = super.loadDates(groupUpload, rootElement);
    groupUpload.setUploadDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_UPLOADED)));
  }

  private void loadFile(GroupUpload groupUpload, Element rootElement) throws PersistenceException
  {
    UploadedFileXmlLoader loader = (UploadedFileXmlLoader)getLoader("UploadedFileXmlLoader");
    // Only the first FILE element under the upload is passed to the file loader. Any later FILE
    // element is ignored.
    Element fileElement = XmlUtil.getFirstNamedElement(rootElement, "FILE");
    groupUpload.setFile(loader.load(fileElement));
  }
}
