/*
 * Writes Group objects as DOM elements in the layout that GroupXmlLoaderImpl reads. persist builds
 * one GROUP element and appends a SIGNUPSHEET child when the group has a sign-up sheet.
 * persistList sorts the groups by id before wrapping them in a GROUPS element. Set, tab and sheet
 * group ids go through the base class's id mapping, and the ids it returns are stored back on the
 * objects.
 */
package blackboard.persist.course.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.data.course.Group;
import blackboard.data.course.GroupSignUpSheet;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GroupXmlPersisterImpl extends BaseXmlPersister implements GroupXmlPersister, GroupXmlDef
{
  public GroupXmlPersisterImpl()
  {
    super();
  }


  @Override
  public Element persist(Group obj, Document doc) throws PersistenceException
  {
    Element elem = doc.createElement(STR_XML_GROUP);
    // The sheet is loaded up front only to decide, at the end, whether a SIGNUPSHEET child is
    // written.
    GroupSignUpSheet signUpSheet = obj.loadSignUpSheet();
    persistId(obj, elem);
    XmlUtil.buildChildValueElement(doc, elem, STR_XML_TITLE, obj.getTitle());
    // The description is written as DESCRIPTION holding a TEXT child and a nested FLAGS element
    // whose ISHTML and ISNEWLINELITERAL values come from the description's type; getDescription
    // must not return null.
    Element descElem = XmlUtil.buildChildElement(doc, elem, STR_XML_DESCRIPTION, null);
    XmlUtil.buildChildElement(doc, descElem, STR_XML_TEXT, obj.getDescription().getText());
    Element flagsElem = XmlUtil.buildChildElement(doc, descElem, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElem, STR_XML_ISHTML,
      String.valueOf(DbFormattedTextMapping.typeToHtmlInd(obj.getDescription().getType())));
    XmlUtil.buildChildValueElement(doc, flagsElem, STR_XML_ISNEWLINELITERAL,
    String.valueOf(DbFormattedTextMapping.typeToLineBreakInd(obj.getDescription().getType())));
    persistModifiedDate(obj.getModifiedDate(),doc, elem);

    Element giElement = XmlUtil.buildChildElement(doc, elem, STR_XML_SET_ID,null);
    // The mapped id returned replaces the group's set id; the tab id below is handled the same
    // way.
    obj.setSetId(persistMappedId(obj.getSetId(), giElement, "value"));

    Element tabElement = XmlUtil.buildChildElement(doc, elem, STR_XML_TAB_ID, null);
    obj.setTabId(persistMappedId(obj.getTabId(), tabElement, "value"));

    XmlUtil.buildChildValueElement(doc, elem, STR_XML_MAXENROLLMENT,String.valueOf(obj.getMaximumEnrollment()));

    // A second FLAGS element, directly under GROUP, holds the availability and sign-up flags
    // written with String.valueOf.
    flagsElem = XmlUtil.buildChildElement(doc, elem, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElem, "ISAVAILABLE",String.valueOf(obj.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElem, STR_XML_ISGROUPSET,String.valueOf(obj.isGroupSet()));
    XmlUtil.buildChildValueElement(doc, flagsElem, STR_XML_SELFENROLLALLOWED,String.valueOf(obj.isSelfEnrolledAllowed()));
    XmlUtil.buildChildValueElement(doc, flagsElem, STR_XML_SHOWSIGNUP,String.valueOf(obj.isShowSignUp()));
    XmlUtil.buildChildValueElement(doc, flagsElem, STR_XML_ISSIGNUPONLY,String.valueOf(obj.isSignUpOnly()));
    XmlUtil.buildChildValueElement(doc, flagsElem, STR_XML_ISCUSTOMIZABLE,String.valueOf(obj.isCustomizable()));

    if ( signUpSheet != null )
    {
      elem.appendChild(persistSignupSheet(obj, doc));
    }

    return elem;
  }

  /**
   * Loads the sheet again from the group and writes its name, mapped group id and show-members
   * flag as attributes, plus a DESCRIPTION child built like the group's own.
   */
  private Element persistSignupSheet(Group obj, Document doc) throws PersistenceException
  {
    Element elem = doc.createElement(STR_XML_SIGNUP_SHEET);
    GroupSignUpSheet signUpSheet = obj.loadSignUpSheet();
    elem.setAttribute(STR_XML_SHEET_NAME, signUpSheet.getName());
    // The mapped group id is stored back on the sheet object.
    signUpSheet.setGroupId(persistMappedId(signUpSheet.getGroupId(), elem, STR_XML_SHEET_GROUPID));
    elem.setAttribute(STR_XML_SHEET_SHOW_MEMBERS, String.valueOf(signUpSheet.isShowGroupMembers()));
    Element descElem = XmlUtil.buildChildElement(doc, elem, STR_XML_DESCRIPTION, null);
    XmlUtil.buildChildElement(doc, descElem, STR_XML_TEXT, signUpSheet.getDescription().getText());
    Element flagsElem = XmlUtil.buildChildElement(doc, descElem, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElem, STR_XML_ISHTML,
      String.valueOf(DbFormattedTextMapping.typeToHtmlInd(signUpSheet.getDescription().getType())));
    XmlUtil.buildChildValueElement(doc, flagsElem, STR_XML_ISNEWLINELITERAL,
    String.valueOf(DbFormattedTextMapping.typeToLineBreakInd(signUpSheet.getDescription().getType())));
    return elem;
  }

  @Override
  public Element persistList(List<Group> list, Document doc) throws PersistenceException
  {
    Element node = doc.createElement(STR_XML_GROUPS);
    // The comparator orders groups by the value of getId, and Collections.sort reorders the
    // caller's list in place, so an unmodifiable list fails here with an
    // UnsupportedOperationException.
    GenericFieldComparator<Group> c = new GenericFieldComparator<Group>("getId", Group.class);
    Collections.sort(list, c);
    Iterator<Group> i = list.iterator();
    while(i.hasNext())
      node.appendChild(persist(i.next(), doc));
    return node;
  }
}
