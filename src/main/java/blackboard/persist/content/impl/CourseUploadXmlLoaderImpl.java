/*
 * Builds CourseUpload beans from an XML stream whose root is COURSEUPLOADS and whose element
 * children are UPLOAD elements. The public loadList parses the stream into a DOM, and each UPLOAD
 * is turned into a bean from its id, membership id, comments, status, dates and first FILE
 * element. The FILE element is handed to the UploadedFileXmlLoader. Any exception from parsing or
 * loading is caught and rethrown as a PersistenceException with a localized message, including the
 * IllegalArgumentException raised for a wrong element name.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.CourseUpload;
import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseUploadXmlLoader;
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

/**
 * The CourseUploadXmlLoaderImpl can create a CourseUpload object from an XML document.
 */
public class CourseUploadXmlLoaderImpl extends BaseXmlLoader implements CourseUploadXmlLoader,
    CourseUploadXmlDef
{
  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.content.CourseUploadXmlLoader#loadList(java.io.InputStream)
   */
  @Override
  public List<CourseUpload> loadList(final InputStream inStream) throws PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception e)
    {
      // The message comes from the common resource bundle, and the caught exception is kept as the
      // cause.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");

      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  private List<CourseUpload> loadList(final Element rootElement) throws PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_COURSEUPLOADS))
    {
      throw new IllegalArgumentException();
    }

    final List<CourseUpload> list = new ArrayList<CourseUpload>();
    final NodeList childList = rootElement.getChildNodes();

    // Only Element children are loaded, so text and comment nodes between UPLOAD elements are
    // skipped; a root with no child elements yields an empty list.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      final Node childNode = childList.item(nLoop);

      if (childNode instanceof Element)
      {
        list.add(load((Element) childNode));
      }
    }

    return list;
  }

  private CourseUpload load(final Element rootElement) throws PersistenceException
  {
    // This check runs before any field is read, so a single non-UPLOAD child element stops the
    // whole load.
    assertIsCourseUploadElement(rootElement);

    CourseUpload courseUpload = new CourseUpload();

    loadId(courseUpload, rootElement);
    loadCourseMembershipId(courseUpload, rootElement);
    loadComments(courseUpload, rootElement);
    loadStatus(courseUpload, rootElement);
    loadDates(courseUpload, rootElement);
    loadFile(courseUpload, rootElement);

    return courseUpload;
  }

  private void assertIsCourseUploadElement(final Element rootElement)
      throws IllegalArgumentException
  {
    if (!rootElement.getNodeName().equals(STR_XML_UPLOAD))
    {
      throw new IllegalArgumentException();
    }
  }

  private void loadId(final CourseUpload courseUpload, final Element rootElement)
      throws PersistenceException
  {
    courseUpload.setId(loadId(courseUpload.getDataType(), rootElement));
  }

  private void loadCourseMembershipId(final CourseUpload courseUpload, final Element rootElement)
      throws PersistenceException
  {
    final String courseMembershipId = XmlUtil.getValueElementValue(rootElement,
        STR_XML_COURSEMEMBERSHIPID);

    // The membership id text is parsed into a CourseMembership id using the container from _pm.
    courseUpload.setCourseMembershipId(XmlUtil.parseId(_pm.getContainer(),
        CourseMembership.DATA_TYPE, courseMembershipId));
  }

  private void loadComments(final CourseUpload courseUpload, final Element rootElement)
  {
    // Comments are read with getElementValue, while the other scalar fields use
    // getValueElementValue.
    final String comments = XmlUtil.getElementValue(rootElement, STR_XML_COMMENTS);

    courseUpload.setComments(comments);
  }

  private void loadStatus(final CourseUpload courseUpload, final Element rootElement)
  {
    final String status = XmlUtil.getValueElementValue(rootElement, STR_XML_STATUS);

    // The status text is converted into a CourseUpload.Status through parseBbEnum.
    courseUpload
        .setStatus((CourseUpload.Status) XmlUtil.parseBbEnum(status, CourseUpload.Status.class));

  }

  private void loadDates(final CourseUpload courseUpload, final Element rootElement)
  {
    // The base loadDates fills the common dates and returns the dates element, from which UPLOADED
    // is read as the upload date.
    final Element datesElement = super.loadDates(courseUpload, rootElement);

    courseUpload.setUploadDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement,
        STR_XML_UPLOADED)));
  }

  private void loadFile(final CourseUpload courseUpload, final Element rootElement)
      throws PersistenceException
  {
    final UploadedFileXmlLoader loader = (UploadedFileXmlLoader) this
        .getLoader("UploadedFileXmlLoader");

    // Only the first FILE element is loaded; any later FILE elements are ignored.
    final Element fileElement = XmlUtil.getFirstNamedElement(rootElement, "FILE");

    courseUpload.setFile(loader.load(fileElement));
  }
}
