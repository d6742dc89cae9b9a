/*
 * Writes notification rules as XML elements in the format that the XML loader reads. persist
 * builds one NOTIFICATIONRULE element containing the id, value elements for name, type, value,
 * comparator and attempt selection, a RULEITEMID element with a mapped id, and FLAGS and DATES
 * sections. persistList puts one such element per rule inside a NOTIFICATIONRULES element, which
 * is created but not appended to doc.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.service.NotificationRuleXmlPersister;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NotificationRuleXmlPersisterImpl
    extends BaseXmlPersister
    implements NotificationRuleXmlPersister, NotificationRuleXmlDef
{

  public NotificationRuleXmlPersisterImpl()
  {
  }

  public Element persist(NotificationRule obj, Document doc)
                         throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_NOTIFICATIONRULE, null);

    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_NAME, obj.getName());
    // name() is called on the rule type, comparator type and attempt selection, so each of them
    // must be non-null or this throws NullPointerException.
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_RULE_TYPE, obj.getRuleType().name());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_RULE_VALUE, obj.getRuleValue());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_RULE_CMP_TYPE, obj.getRuleComparatorType().name());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ATTEMPT_SELECTION, obj.getAttemptSelection().name());


    Element refdElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_RULE_ITEM_ID, null);
    // This changes the rule passed in: its rule item id is replaced by the id that persistMappedId
    // returns.
    Id mappedId = persistMappedId(obj.getRuleItemId(), refdElement, "id");
    obj.setRuleItemId(mappedId);


    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    // Availability is written as "true" or "false", and the loader reads it back from
    // FLAGS/ISAVAILABLE.
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String.valueOf(obj.isAvailable()));


    Element datesElement = XmlUtil.buildChildElement(doc, rootElement, "DATES", null);
    XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_LAST_REFRESH_DATE, XmlUtil.formatDate(obj
                                                                                                       .getLastRefreshDate()));

    return rootElement;
  }

  public Element persistList(List<NotificationRule> list, Document doc)
                             throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_NOTIFICATIONRULES);
    for (NotificationRule child : list)
    {
      // Rules are written in list order through persist, so each rule's item id is remapped as
      // well.
      rootElement.appendChild(persist(child, doc));
    }
    return rootElement;
  }

}
