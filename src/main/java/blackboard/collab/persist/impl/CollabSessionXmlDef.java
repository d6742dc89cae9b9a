/*
 * Constants naming XML nodes for collab session data: a COLLABSESSIONS wrapper, one COLLABSESSION
 * element with a child element per field, and key/value attribute names.
 */
package blackboard.collab.persist.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Definitions for names of XML nodes pertaining to Collab Session data.
 */
public interface CollabSessionXmlDef extends CommonXmlDef {
    String STR_XML_COLLABSESSIONS = "COLLABSESSIONS";
    String STR_XML_COLLABSESSION = "COLLABSESSION";
    String STR_XML_TITLE = "TITLE";
    String STR_XML_TOOLTYPEID = "TOOLTYPEID";
    String STR_XML_GROUPID = "GROUPID";
    String STR_XML_HASARCHIVES = "HASARCHIVES";
    String STR_XML_STARTDATE = "STARTDATE";
    String STR_XML_ENDDATE = "ENDDATE";

    String STR_XML_ATTR_KEY = "key";
    String STR_XML_ATTR_VALUE = "value";
}
