/*
 * Tag names for the XML form of UserForumSettings. The loader implements this interface to use
 * them unqualified. A single setting uses USERFORUMSETTING, and a list uses a USERFORUMSETTINGS
 * root whose children are USERFORUMSETTING elements.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Strings contained in the XML representation of the UserForumSettings class.
 */
public interface UserForumSettingsXmlDef extends CommonXmlDef
  {
  /**
   * Constants used for the XML tag names for the XML representation of the
   * UserForumSettings class.
   */
  public static final String STR_XML_USERFORUMSETTING = "USERFORUMSETTING";
  /**
   * This is the list root that loadList requires, and only USERFORUMSETTING children under it are
   * loaded.
   */
  public static final String STR_XML_USERFORUMSETTINGS = "USERFORUMSETTINGS";
  public static final String STR_XML_USER_ID = "USERID";
  public static final String STR_XML_FORUM_ID = "FORUMID";
  /**
   * The loader reads ADMININD both as the admin flag and, together with ISLOCKEDOUT, to derive a
   * role when FORUMROLE is absent.
   */
  public static final String STR_XML_ADMIN_IND = "ADMININD";
  public static final String STR_XML_IS_LOCKED_OUT = "ISLOCKEDOUT";
  public static final String STR_XML_CUSTOM_SETTINGS_IND = "CUSTOMSETTINGSIND";
  public static final String STR_XML_ADVANCED_NAVIGATION_IND = "ADVANCEDNAVIGATIONIND";
  public static final String STR_XML_MESSAGE_SORT = "MSGSORT";
  public static final String STR_XML_MESSAGE_DISPLAY = "MESSAGEDISPLAY";
  public static final String STR_XML_SUBJECT_WIDTH = "SUBJECTWIDTH";
  public static final String STR_XML_SEARCH_LIMIT_CONTEXT = "SEARCHLIMITCONTEXT";
  public static final String STR_XML_SEARCH_SCOPE = "SEARCHSCOPE";
  public static final String STR_XML_SEARCH_SORT = "SEARCHSORT";
  public static final String STR_XML_SEARCH_DISPLAY_LIMIT = "SEARCHDISPLAYLIMIT";
  public static final String STR_XML_SEARCH_EXP_MESSAGE = "SEARCHEXPMESSAGE";
  public static final String STR_XML_EXT_OPTIONS_IND = "EXTOPTIONSIND";
  public static final String STR_XML_LAST_MSGMAIN_ID = "LASTMSGID";
  public static final String STR_XML_FORUMROLE = "FORUMROLE";
  public static final String STR_XML_ALIAS = "ALIAS";

  }
