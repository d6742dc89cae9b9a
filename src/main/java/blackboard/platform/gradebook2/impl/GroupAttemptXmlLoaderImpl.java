/*
 * Rebuilds GroupAttempt objects from XML. The stream entry point parses the input into a DOM and
 * passes the root to a private overload. That overload requires a GROUPATTEMPTS root and calls
 * load on each child element. load requires each element to be named GROUPATTEMPT. It reads the
 * plain fields from child elements and parses the score, dates, public-comment flag, status and
 * group assignment id. It attaches a student submission only when that block is present.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.integration.GroupAttemptXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupAttemptXmlLoaderImpl extends BaseXmlLoader
  implements GroupAttemptXmlLoader, GroupAttemptXmlDef
{
  public List<GroupAttempt> loadList(InputStream inStream)
      throws PersistenceException
  {
    try
    {
      // The catch covers everything here: parse errors, the IllegalArgumentException thrown for a
      // wrong root name, and failures inside load. All of them reach the caller as one
      // PersistenceException that wraps the cause.
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception ex) {
      throw new PersistenceException("Unable to parse provided InputStream.", ex);
    }
  }

  private List<GroupAttempt> loadList(Element rootElement) throws PersistenceException
  {
    if (!rootElement.getNodeName().equals("GROUPATTEMPTS")) {
      throw new IllegalArgumentException();
    }
    List<GroupAttempt> list = new ArrayList<>();
    NodeList childList = rootElement.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++) {
      Node childNode = childList.item(nLoop);
      // Text, whitespace and comment nodes between elements are skipped. Every element child must
      // be a GROUPATTEMPT, or load throws and the whole list is lost.
      if ((childNode instanceof Element)) {
        list.add(load((Element)childNode));
      }
    }
    return list;
  }

  public GroupAttempt load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("GROUPATTEMPT")) {
      throw new IllegalArgumentException();
    }

    GroupAttempt obj = new GroupAttempt();

    obj.setId(loadId(obj.getDataType(), rootElement));
    // SCORE must hold numeric text. For example, "8.5" becomes 8.5f, while a non-numeric value
    // makes Float.parseFloat throw NumberFormatException.
    obj.setScore(Float.parseFloat(XmlUtil.getValueElementValue(rootElement, "SCORE")));
    obj.setGrade(XmlUtil.getValueElementValue(rootElement, "GRADE"));
    obj.setCreationDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(rootElement, "DATEADDED")));
    obj.setAttemptedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(rootElement, "DATEATTEMPTED")));
    obj.setStudentComments(XmlUtil.getElementValue(rootElement, "STUDENTCOMMENTS"));
    obj.setFeedbackToUser(XmlUtil.getElementValue(rootElement, "INSTRUCTORCOMMENTS"));
    obj.setInstructorNotes(XmlUtil.getElementValue(rootElement, "INSTRUCTORNOTES"));
    // The current value of a fresh GroupAttempt is passed as the second argument, the fallback for
    // XmlUtil.parseBoolean.
    obj.setPublicFeedbackToUser(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, "COMMENTISPUBLIC"), obj.isPublicFeedbackToUser()));

    // The status text is upper-cased before lookup, so mixed-case input resolves to the same XML
    // name.
    String status = XmlUtil.getValueElementValue(rootElement, "STATUS").toUpperCase();
    obj.setStatus(AttemptStatus.valueByXmlName(status));

    String strGroupContentId = XmlUtil.getValueElementValue(rootElement, "GROUPCONTENTID");
    // The id string is parsed as a GroupAssignment id within the persistence manager's container.
    obj.setGroupAssignmentId(XmlUtil.parseId(this._pm.getContainer(), GroupAssignment.DATA_TYPE, strGroupContentId));

    // The submission block is optional. When it is absent, the attempt keeps the submission a new
    // GroupAttempt starts with.
    Element bodyElement = XmlUtil.getFirstNamedElement(rootElement, "STUDENTSUBMISSION", false);
    if (bodyElement != null) {
      // The body text and its TYPE value, which DbFormattedTextMapping converts to a format type,
      // are combined into one FormattedText.
      obj.setStudentSubmission(new FormattedText(XmlUtil.getElementValue(bodyElement, "TEXT"), DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue(bodyElement, "TYPE"))));
    }

    return obj;
  }
}
