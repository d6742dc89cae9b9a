package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML loader class for UserMessageState objects.
 */
public class UserMsgStateXmlLoaderImpl extends BaseXmlLoader
implements UserMsgStateXmlDef, UserMsgStateXmlLoader
{
  /*******************************************************
   ****              Single Object Methods            ****
   *******************************************************/

  public UserMsgState load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    // Any other root element is rejected with an IllegalArgumentException that carries no message.
    if (!rootElement.getNodeName().equals(STR_XML_USERMSGSTATE))
      throw new IllegalArgumentException();

    UserMsgState obj = new UserMsgState();
    obj.setId(loadId(obj.getDataType(), rootElement));

    // The user and message ids are resolved as mapped ids through the persistence manager's
    // container.
    obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, 
       XmlUtil.getValueElementValue(rootElement, STR_XML_USERID)));
    obj.setMsgMainId(XmlUtil.parseId(_pm.getContainer(), Message.DATA_TYPE,
       XmlUtil.getValueElementValue(rootElement, STR_XML_MESSAGEMAINID)));
    String impInd = XmlUtil.getElementValue(rootElement, STR_XML_ISIMPORTANT);
    // A missing or empty ISIMPORTANT element keeps the default of a new UserMsgState.
    obj.setImportantInd((impInd != null && !impInd.equals("")) ? impInd : obj.getImportantInd());
    // Read count and rating pass 0 as the fallback value to parseInteger.
    obj.setMsgReadCount(XmlUtil.parseInteger(
        XmlUtil.getElementValue(rootElement, STR_XML_MSGREADCOUNT), 0));                                
    obj.setRating(XmlUtil.parseInteger(
        XmlUtil.getElementValue(rootElement, STR_XML_RATING), 0));
    String subInd = XmlUtil.getElementValue(rootElement, STR_XML_ISSUBSCRIBED);
    // A missing or empty ISSUBSCRIBED element keeps the object's default.
    obj.setSubscribedInd((subInd != null && !subInd.equals("")) ? subInd :  obj.getSubscribedInd());
    return obj;
  }

  /**
   * Loads a UserMsgState object from the supplied InputStream. 
   * 
   * @param is The InputStream containing the object to load. 
   * @return The loaded UserMsgState object.
   * @throws IllegalArgumentException
   * @throws PersistenceException if the stream cannot be parsed or loaded.
   */
  public UserMsgState load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // The catch below wraps every exception, including the IllegalArgumentException for a wrong
      // root element. Callers of this overload therefore only ever see PersistenceException.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  /*******************************************************
   ****               Batch Object Methods            ****
   *******************************************************/

  public BbList<UserMsgState> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_USERMSGSTATES))
      throw new IllegalArgumentException();

    BbList<UserMsgState> list = new BbList<UserMsgState>();

    NodeList childList = rootElement.getChildNodes();

    // Only Element children named USERMSGSTATE are loaded. Whitespace text and other elements are
    // skipped, and a root with no such children gives an empty list.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element && childNode.getNodeName().equals(STR_XML_USERMSGSTATE))
        list.add(load((Element) childNode));
    }
    return list;
  }

  /**
   * Loads a UserMsgState List object from the supplied InputStream. 
   * 
   * @param is The InputStream containing the objects to load. 
   * @return The loaded list of UserMsgState objects.
   * @throws IllegalArgumentException
   * @throws PersistenceException if the stream cannot be parsed or loaded.
   */
  public BbList<UserMsgState> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
