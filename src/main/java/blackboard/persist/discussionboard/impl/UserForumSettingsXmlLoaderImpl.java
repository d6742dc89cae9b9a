/*
 * Builds UserForumSettings objects from XML elements or input streams. Loading a single element
 * checks the root name, then reads ids, the admin flag, sort fields, the alias and the forum role,
 * deriving the role from ADMININD and ISLOCKEDOUT when FORUMROLE is absent or empty. The stream
 * variants parse a DOM document and delegate to the element variants. Any exception from either
 * step, including the wrong-root IllegalArgumentException, is wrapped in a PersistenceException
 * with a localized message.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserForumSettingsXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XML loader for the UserForumSettings class.
 */
public class UserForumSettingsXmlLoaderImpl
  extends BaseXmlLoader implements UserForumSettingsXmlLoader, UserForumSettingsXmlDef
  {

  @Override
  public UserForumSettings load(Element root) throws IllegalArgumentException, blackboard.persist.PersistenceException
    {
    // The name must match exactly, and the exception carries no message.
    if(!root.getNodeName().equals(STR_XML_USERFORUMSETTING))
      {
      throw new IllegalArgumentException();
      }

    UserForumSettings obj = new UserForumSettings();
    obj.setId(loadId(obj.getDataType(), root));
    obj.setUserId(XmlUtil.parseId
      (_pm.getContainer(), User.DATA_TYPE, XmlUtil.getValueElementValue(root,
      STR_XML_USER_ID)));
    obj.setForumId(XmlUtil.parseId
      (_pm.getContainer(), Forum.DATA_TYPE, XmlUtil.getValueElementValue(root,
      STR_XML_FORUM_ID)));

    // The default passed is the admin flag of a newly constructed object, used when ADMININD is
    // missing or unparsable.
    obj.setAdminInd(XmlUtil.parseBoolean
      (XmlUtil.getElementValue(root, STR_XML_ADMIN_IND), obj.getAdminInd()));

    obj.setSearchSort(XmlUtil.getElementValue(root,
      STR_XML_SEARCH_SORT));

    obj.setMessageSort(XmlUtil.getElementValue(root,
    STR_XML_MESSAGE_SORT));


    obj.setAlias(XmlUtil.getValueElementValue(root,
                                                   STR_XML_ALIAS));
    //Handle the forum role support
    String forumRoleText = XmlUtil.getElementValue(root, STR_XML_FORUMROLE);
    String forumMangerRole = null;
    String forumReaderRole = null;
    // This is the fallback when FORUMROLE is absent or empty: only the exact text "true" counts,
    // and the locked-out check runs second. For example, ADMININD true with ISLOCKEDOUT true gives
    // READER, and ADMININD "TRUE" gives no role from this step.
    if (forumRoleText == null || forumRoleText.isEmpty())
    {
      forumMangerRole = XmlUtil.getElementValue(root, STR_XML_ADMIN_IND);
      if (forumMangerRole != null && forumMangerRole.equals("true"))
      {
        forumRoleText = "MANAGER";
      }

      forumReaderRole = XmlUtil.getElementValue(root, STR_XML_IS_LOCKED_OUT);
      if (forumReaderRole != null && forumReaderRole.equals("true"))
      {
        forumRoleText = "READER";
      }

    }
    // Role text such as MANAGER or READER is turned into a ForumRole, with null passed as the
    // third argument.
    obj.setForumRole((UserForumSettings.ForumRole)XmlUtil.parseBbEnum(forumRoleText, UserForumSettings.ForumRole.class, null));
    return obj;
    }

  @Override
  public UserForumSettings load(InputStream input)
    throws IllegalArgumentException, blackboard.persist.PersistenceException
    {
    try
      {
      // A wrong root name throws IllegalArgumentException inside the try, so stream callers
      // receive it wrapped as a PersistenceException.
      return (load(XmlUtil.createDocFromInputStream(input).getDocumentElement()));
      }
    catch(Exception ex)
      {
      // The "common" bundle supplies the same parse-error message for both stream methods.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), ex);
      }
    }

  @Override
  public BbList<UserForumSettings> loadList(Element root)
    throws IllegalArgumentException, blackboard.persist.PersistenceException
    {
    if(!root.getNodeName().equals(STR_XML_USERFORUMSETTINGS))
      {
      throw new IllegalArgumentException();
      }

    BbList<UserForumSettings> list = new BbList<UserForumSettings>();
    NodeList childList = root.getChildNodes();

    // Text nodes such as whitespace and any elements with other names are skipped, so an empty
    // root yields an empty list.
    for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
      {
      Node childNode = childList.item(nLoop);
      if(childNode instanceof Element &&
         childNode.getNodeName().equals(STR_XML_USERFORUMSETTING))
        {
        list.add(load((Element)childNode));
        }
      }

    return (list);
    }

  @Override
  public BbList<UserForumSettings> loadList(InputStream input)
    throws IllegalArgumentException, blackboard.persist.PersistenceException
    {
    try
      {
      // As with a single setting, parse failures and a wrong list root both surface as a
      // PersistenceException.
      return (loadList(XmlUtil.createDocFromInputStream(input).getDocumentElement()));
      }
    catch(Exception ex)
      {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), ex);
      }
    }
  }
