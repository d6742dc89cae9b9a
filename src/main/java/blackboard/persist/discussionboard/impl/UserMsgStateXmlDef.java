/*
 * Element names shared by the UserMsgState XML loader and persister: a USERMSGSTATES element wraps
 * USERMSGSTATE elements, each with children for user, message, read count, rating and the two
 * flags.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * @see blackboard.persist.discussionboard.impl.UserMsgStateDbMap
 */
public interface UserMsgStateXmlDef extends CommonXmlDef
{
  String STR_XML_ISIMPORTANT = "ISIMPORTANT";
  String STR_XML_ISSUBSCRIBED = "ISSUBSCRIBED";
  String STR_XML_MESSAGEMAINID = "MSGMAINID";
  String STR_XML_MSGREADCOUNT = "MSGREADCOUNT";
  String STR_XML_RATING = "RATING";
  String STR_XML_USERID = "USERID";
  String STR_XML_USERMSGSTATE = "USERMSGSTATE";
  String STR_XML_USERMSGSTATES = "USERMSGSTATES";
}
