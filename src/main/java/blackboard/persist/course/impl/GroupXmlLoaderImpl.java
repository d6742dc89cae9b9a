/*
 * Builds Group objects from DOM elements, either from one GROUP element or from a GROUPS element
 * whose GROUP children are read in document order. The InputStream variants parse a document first
 * and pass its root to the Element variants. Each group gets its title, description, modified
 * date, mapped set and tab ids, enrollment limit, FLAGS values and an optional sign-up sheet.
 */
package blackboard.persist.course.impl;

import blackboard.base.FormattedText;
import blackboard.data.course.Group;
import blackboard.data.course.GroupSignUpSheet;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupXmlLoaderImpl extends BaseXmlLoader implements GroupXmlLoader, GroupXmlDef
{

  @Override
  public Group load(Element root) throws IllegalArgumentException, PersistenceException
  {
    // Only an element named GROUP is accepted; anything else fails with an
    // IllegalArgumentException that has no message.
    if (!root.getNodeName().equals(STR_XML_GROUP))
      throw new IllegalArgumentException();

    Group obj = new Group();
    obj.setId(loadId(obj.getDataType(),root));
    obj.setTitle(XmlUtil.getValueElementValue(root, STR_XML_TITLE));
    // The title is first read as a value element; if that yields null or empty text, the plain
    // text of TITLE is used, so both forms are accepted.
    if (obj.getTitle() == null || obj.getTitle().length() == 0)
      obj.setTitle(XmlUtil.getElementValue(root, STR_XML_TITLE));
    Element elem = XmlUtil.getFirstNamedElement(root, STR_XML_DESCRIPTION, false);
    // Without a DESCRIPTION element the group's description is left unset.
    if (elem != null)
    {
      String strDesc = XmlUtil.getElementValue(elem);
      // Text read directly from DESCRIPTION becomes a DEFAULT-typed description; otherwise the
      // TEXT child is used, with its type derived from the ISHTML and ISNEWLINELITERAL flags.
      if (strDesc != null && strDesc.length() > 0)
      {
        obj.setDescription(new FormattedText(strDesc, FormattedText.Type.DEFAULT));
      }
      else
      {
        obj.setDescription(new FormattedText(XmlUtil.getElementValue(elem, STR_XML_TEXT),
                        DbFormattedTextMapping.flagsToType(
                            XmlUtil.parseBoolean(XmlUtil.getValueElementValue(elem,STR_XML_ISHTML)),
                            XmlUtil.parseBoolean(XmlUtil.getValueElementValue(elem,STR_XML_ISNEWLINELITERAL)))));
      }
    }
    obj.setModifiedDate(super.getModifiedDate(root));

    String strTemp = XmlUtil.getValueElementValue(root, STR_XML_SET_ID);
    // The set id is parsed as a Group id, so a group's set is itself a Group; parsing goes through
    // the persistence container, as with the tab id below.
    obj.setSetId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE,strTemp));

    strTemp = XmlUtil.getValueElementValue(root, STR_XML_TAB_ID);
    obj.setTabId(XmlUtil.parseId(_pm.getContainer(), Tab.DATA_TYPE, strTemp));

    obj.setMaximumEnrollment(XmlUtil.parseInteger(XmlUtil.getValueElementValue(root, STR_XML_MAXENROLLMENT)));

    elem = XmlUtil.getFirstNamedElement(root, "FLAGS", false);
    if (elem != null)
    {
      // Each flag passes the object's current value as the fallback, so a flag that is absent
      // keeps the Group's default.
      obj.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(elem,"ISAVAILABLE"),obj.getIsAvailable()));
      obj.setGroupSet(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(elem, STR_XML_ISGROUPSET), obj.isGroupSet()));
      obj.setSelfEnrolledAllowed(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(elem, STR_XML_SELFENROLLALLOWED), obj.isSelfEnrolledAllowed()));
      obj.setShowSignUp(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(elem, STR_XML_SHOWSIGNUP), obj.isShowSignUp()));
      obj.setSignUpOnly(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(elem, STR_XML_ISSIGNUPONLY), obj.isSignUpOnly()));
      obj.setCustomizable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(elem, STR_XML_ISCUSTOMIZABLE), obj.isCustomizable()));

      String flag = XmlUtil.getValueElementValue(elem, STR_XML_HASCHAT);
      // These four flags are applied only when their text is non-empty; otherwise the Group keeps
      // its current value.
      if(StringUtil.notEmpty(flag))
      {
        obj.setIsChatRoomAvailable(XmlUtil.parseBoolean(flag,obj.getIsChatRoomAvailable()));
      }
      flag = XmlUtil.getValueElementValue(elem, STR_XML_HASDBOARD);
      if(StringUtil.notEmpty(flag))
      {
        obj.setIsDiscussionBoardAvailable(XmlUtil.parseBoolean(flag,obj.getIsDiscussionBoardAvailable()));
      }
      flag = XmlUtil.getValueElementValue(elem, STR_XML_HASXFER);
      if(StringUtil.notEmpty(flag))
      {
        obj.setIsTransferAreaAvailable(XmlUtil.parseBoolean(flag,obj.getIsTransferAreaAvailable()));
      }
      flag = XmlUtil.getValueElementValue(elem, STR_XML_ISPUBLIC);
      if(StringUtil.notEmpty(flag))
      {
        obj.setIsEmailAvailable(XmlUtil.parseBoolean(flag, obj.getIsEmailAvailable()));
      }
    }
    Element sheetElem = XmlUtil.getFirstNamedElement(root, STR_XML_SIGNUP_SHEET, false);
    // The sign-up sheet is optional; its name, show-members flag and group id come from attributes
    // of SIGNUPSHEET, not from child elements.
    if (sheetElem != null)
    {
      GroupSignUpSheet signUpSheet = new GroupSignUpSheet();
      signUpSheet.setName(sheetElem.getAttribute(STR_XML_SHEET_NAME));
      signUpSheet.setShowGroupMembers(XmlUtil.parseBoolean(sheetElem.getAttribute(STR_XML_SHEET_SHOW_MEMBERS)));
      Id ourGroupId = XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE,sheetElem.getAttribute(STR_XML_SHEET_GROUPID));
      signUpSheet.setGroupId(ourGroupId);
      // the sheet's own description is written inside the SIGNUPSHEET element
      Element sheetDescElem = XmlUtil.getFirstNamedElement(sheetElem, STR_XML_DESCRIPTION, false);
      // If the sheet carries no DESCRIPTION of its own, the group's DESCRIPTION is used instead,
      // so the sheet then shows the group's text.
      if (sheetDescElem == null)
        sheetDescElem = XmlUtil.getFirstNamedElement(root, STR_XML_DESCRIPTION, false);
      signUpSheet.setDescription(new FormattedText(XmlUtil.getElementValue(sheetDescElem, STR_XML_TEXT),
                                      DbFormattedTextMapping.flagsToType(
                                          XmlUtil.parseBoolean(XmlUtil.getValueElementValue(sheetDescElem,STR_XML_ISHTML)),
                                          XmlUtil.parseBoolean(XmlUtil.getValueElementValue(sheetDescElem,STR_XML_ISNEWLINELITERAL)))));
      obj.setSignUpSheet(signUpSheet);
    }
    return obj;
  }


  @Override
  public Group load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      Document doc = XmlUtil.createDocFromInputStream(is);
      // Any failure, including an IllegalArgumentException from load for a root that is not GROUP,
      // reaches the caller as a PersistenceException with a localized parse message.
      return load(doc.getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }


  @Override
  public List<Group> loadList(Element root) throws IllegalArgumentException, PersistenceException
  {
    // The root must be GROUPS; an empty GROUPS element yields an empty list.
    if (!root.getNodeName().equals(STR_XML_GROUPS))
      throw new IllegalArgumentException();

    // get the child nodes
    List<Group> list = new ArrayList<Group>();
    NodeList nodes = root.getChildNodes();
    for (int nLoop = 0; nLoop < nodes.getLength(); ++nLoop)
    {
      Node node = nodes.item(nLoop);
      // Only direct children named GROUP are loaded; text nodes and other elements are skipped,
      // and document order is kept.
      if ((node instanceof Element) && (node.getNodeName().equals(STR_XML_GROUP)))
      {
        list.add(load((Element)node));
      }
    }
    return list;
  }


  @Override
  public List<Group> loadList(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try
    {
      Document doc = XmlUtil.createDocFromInputStream(is);
      return loadList(doc.getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
