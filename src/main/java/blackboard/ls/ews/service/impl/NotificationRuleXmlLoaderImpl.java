/*
 * Reads notification rules from XML in the NOTIFICATIONRULE and NOTIFICATIONRULES format.
 * load(Element) checks the root name, then fills a new NotificationRule from its child value
 * elements and maps the rule item id through the container. loadList runs load on each matching
 * child of a NOTIFICATIONRULES root. The InputStream overloads parse a DOM document and delegate,
 * turning any failure into a PersistenceException with a localized message.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationHelper;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.service.NotificationRuleXmlLoader;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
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

public class NotificationRuleXmlLoaderImpl
    extends BaseXmlLoader
    implements NotificationRuleXmlLoader, NotificationRuleXmlDef
{

  public NotificationRule load(Element rootElement)
                               throws IllegalArgumentException, PersistenceException
  {
    NotificationRule obj = null;

    // A wrong root name fails at once, with that name as the exception message.
    if(!rootElement.getNodeName().equals(STR_XML_NOTIFICATIONRULE))
    {
      throw new IllegalArgumentException(rootElement.getNodeName());
    }

    obj = new NotificationRule();
    // The id's data type comes from the newly created rule.
    obj.setId(loadId(obj.getDataType(), rootElement));

    //note: not error checking for value types.
    String name = XmlUtil.getValueElementValue(rootElement, STR_XML_NAME);
    obj.setName(name);

    String ruleType = XmlUtil.getValueElementValue(rootElement,STR_XML_RULE_TYPE);
    // valueOf throws on an unknown name and on null, and the empty catch leaves the rule type
    // unset; comparator type and attempt selection below are handled the same way.
    try
    {
      obj.setRuleType(NotificationRule.RuleType.valueOf(ruleType));
    }
    catch(Exception ex)
    {
    }

    String ruleValue = XmlUtil.getValueElementValue(rootElement,STR_XML_RULE_VALUE);
    obj.setRuleValue(ruleValue);

    String ruleCmpType = XmlUtil.getValueElementValue(rootElement,STR_XML_RULE_CMP_TYPE);
    try
    {
      obj.setRuleComparatorType(NotificationRule.RuleComparatorType.valueOf(ruleCmpType));
    }
    catch(Exception ex)
    {
    }

    String attemptSelection = XmlUtil.getValueElementValue(rootElement,STR_XML_ATTEMPT_SELECTION);
    try
    {
      obj.setAttemptSelection(NotificationRule.AttemptSelection.valueOf(attemptSelection));
    }
    catch(Exception ex)
    {
    }

    Element refdElement = XmlUtil.getFirstNamedElement(rootElement,STR_XML_RULE_ITEM_ID, false);
    if (refdElement != null)
    {

      // The data type of the item id depends on the rule type, which may have been left unset
      // above; when the type is NULL_DATA_TYPE, the id attribute is ignored.
      DataType dt = NotificationHelper.getRuleItemDataType(obj.getRuleType());
      if(!dt.equals(DataType.NULL_DATA_TYPE))
      {
        String strRefdId = refdElement.getAttribute("id");

        // The id attribute is parsed against the container of the inherited persistence manager
        // _pm.
        obj.setRuleItemId(XmlUtil.parseId(_pm.getContainer(), dt, strRefdId));
      }

    }

    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement != null)
    {
      // The rule's current isAvailable() value is passed as the fallback to parseBoolean.
      obj.setAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj
          .isAvailable()));
    }

    XmlUtil.getFirstNamedElement(rootElement, "DATES", false);

    return obj;
  }

  public NotificationRule load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch(Exception e)
    {
      // This catches any exception, including the IllegalArgumentException thrown for a wrong
      // root, so callers of this overload only ever see PersistenceException.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  public List<NotificationRule> loadList(Element rootElement)
                                         throws IllegalArgumentException, PersistenceException
  {
    ArrayList<NotificationRule> list;

    if(!rootElement.getNodeName().equals(STR_XML_NOTIFICATIONRULES))
    {
      throw new IllegalArgumentException();
    }

    list = new ArrayList<NotificationRule>();

    NodeList childList = rootElement.getChildNodes();
    // Only element children named NOTIFICATIONRULE are loaded; text nodes and other elements are
    // skipped, and a root with no such children gives an empty list.
    for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      if((childNode instanceof Element) && childNode.getNodeName().equals(STR_XML_NOTIFICATIONRULE))
      {
        list.add(load((Element)childNode));
      }
    }

    return list;

  }

  public List<NotificationRule> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch(Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }


}
