/*
 * String constants naming the XML elements for User objects, added to the names inherited from
 * CommonXmlDef; they define names only, not how the elements nest.
 */
package blackboard.persist.user.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 *  An interface to define the XML names used for User objects
 *
 */

public interface UserXmlDef
	extends CommonXmlDef
{
  	/**
  	 * Postal address names include STREET, STREET1, STREET2, CITY, STATE, ZIPCODE and COUNTRY,
  	 * placed alphabetically rather than grouped.
  	 */
  	static final String STR_XML_ADDRESS            = "ADDRESS";
  	static final String STR_XML_BATCHUID           = "BATCHUID";
  	static final String STR_XML_BIRTH              = "BIRTH";
  	/**
  	 * Phone and fax names come in business, home and mobile forms, with PHONES listed further
  	 * down.
  	 */
  	static final String STR_XML_BUSINESS1          = "BUSINESS1";
  	static final String STR_XML_BUSINESS2          = "BUSINESS2";
  	static final String STR_XML_BUSINESSFAX        = "BUSINESSFAX";
  	static final String STR_XML_CARD_NUMBER        = "CARDNUMBER";
  	static final String STR_XML_CITY               = "CITY";
  	static final String STR_XML_COMPANY            = "COMPANY";
  	static final String STR_XML_COUNTRY            = "COUNTRY";
  	static final String STR_XML_DEPARTMENT         = "DEPARTMENT";
  	static final String STR_XML_EDUCATIONLEVEL     = "EDUCATIONLEVEL";
  	static final String STR_XML_EMAILADDRESS       = "EMAILADDRESS";
  	/**
  	 * Personal name parts FAMILY, GIVEN and MIDDLE appear here, with NAMES and TITLE later in the
  	 * list.
  	 */
  	static final String STR_XML_FAMILY             = "FAMILY";
  	static final String STR_XML_GENDER             = "GENDER";
  	static final String STR_XML_GIVEN              = "GIVEN";
  	static final String STR_XML_HOME1              = "HOME1";
  	static final String STR_XML_HOME2              = "HOME2";
  	static final String STR_XML_HOMEFAX            = "HOMEFAX";
  	/**
  	 * Role-related names are INSTITUTIONROLE, PORTALROLEID and, further down, SYSTEMROLE.
  	 */
  	static final String STR_XML_INSTITUTIONROLE    = "INSTITUTIONROLE";
    static final String STR_XML_PORTALROLEID       = "PORTALROLEID";
    static final String STR_XML_ISINFOPUBLIC       = "ISINFOPUBLIC";
  	static final String STR_XML_JOBTITLE           = "JOBTITLE";
  	static final String STR_XML_LOCALE             = "LOCALE";
  	static final String STR_XML_MIDDLE             = "MIDDLE";
  	static final String STR_XML_MOBILE             = "MOBILE";
  	static final String STR_XML_NAMES              = "NAMES";
  	/**
  	 * PASSWORD names only the element; nothing here fixes how its value is written.
  	 */
  	static final String STR_XML_PASSWORD           = "PASSWORD";
 	static final String STR_XML_PHONES             = "PHONES";
 	static final String STR_XML_REGISTRY           = "REGISTRY";
    static final String STR_XML_REGISTRYENTRY      = "REGISTRYENTRY";
    static final String STR_XML_SETTINGS           = "SETTINGS";
  	static final String STR_XML_SHOWADDCONTACTINFO = "SHOWADDCONTACTINFO";
  	static final String STR_XML_SHOWADDRESSINFO    = "SHOWADDRESSINFO";
  	static final String STR_XML_SHOWEMAILINFO      = "SHOWEMAILINFO";
  	static final String STR_XML_SHOWWORKINFO       = "SHOWWORKINFO";
  	static final String STR_XML_STATE              = "STATE";
  	static final String STR_XML_STREET             = "STREET";
  	static final String STR_XML_STREET1            = "STREET1";
  	static final String STR_XML_STREET2            = "STREET2";
  	static final String STR_XML_STUDENTID          = "STUDENTID";
  	static final String STR_XML_SYSTEMROLE         = "SYSTEMROLE";
  	static final String STR_XML_TITLE              = "TITLE";
  	/**
  	 * USER, USERNAME and USERS sit together in alphabetical order like the other names.
  	 */
  	static final String STR_XML_USER               = "USER";
  	static final String STR_XML_USERNAME           = "USERNAME";
  	static final String STR_XML_USERS              = "USERS";
  	static final String STR_XML_WEBPAGE            = "WEBPAGE";
  	static final String STR_XML_ZIPCODE            = "ZIPCODE";
}
