/*
 * Names the XML elements and the attribute used to write and read notification rules, in addition
 * to the common names inherited from CommonXmlDef. Both the XML persister and the XML loader
 * implement this interface, so changing a constant changes both the output and what is parsed
 * back.
 */
package blackboard.ls.ews.service.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface NotificationRuleXmlDef
    extends CommonXmlDef
{
  public static final String STR_XML_NOTIFICATIONRULE = "NOTIFICATIONRULE";
  public static final String STR_XML_NOTIFICATIONRULES = "NOTIFICATIONRULES";

  public static final String STR_XML_NAME = "NAME";

  public static final String STR_XML_RULE_TYPE = "RULETYPE";
  public static final String STR_XML_RULE_VALUE = "RULEVALUE";
  public static final String STR_XML_RULE_CMP_TYPE = "RULECOMPARATORTYPE";

  public static final String STR_XML_ATTEMPT_SELECTION = "ATTEMPTSELECTION";

  public static final String STR_XML_RULE_ITEM_ID = "RULEITEMID";


  public static final String STR_XML_LAST_REFRESH_DATE = "LASTREFRESHDATE";

  public static final String STR_XML_ATTR_VALUE = "value";

}
