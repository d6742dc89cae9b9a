/*
 * Element and attribute names for UserRole XML.
 */
package blackboard.persist.user.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 *  An interface to define the XML names used for UserRole objects
 *
 *
 */

public interface UserRoleXmlDef
  extends CommonXmlDef
{
  /**
   * USERROLES wraps a list of USERROLE elements, each holding USERID and PORTALROLE values.
   */
  static final String STR_XML_USER_ROLES         = "USERROLES";
  static final String STR_XML_USER_ROLE          = "USERROLE";
  static final String STR_XML_USER_ID            = "USERID";
  static final String STR_XML_PORTAL_ROLE        = "PORTALROLE";
  static final String STR_XML_ROW_STATUS         = "ROWSTATUS";
  static final String STR_XML_ATTR_KEY         = "key";
  static final String STR_XML_ATTR_VALUE         = "value";
}
