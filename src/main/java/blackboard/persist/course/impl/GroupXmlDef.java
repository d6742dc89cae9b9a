/*
 * Names the XML elements and attributes that GroupXmlPersisterImpl writes and GroupXmlLoaderImpl
 * reads for groups, so both sides share one layout. It adds these names to those inherited from
 * CommonXmlDef.
 */
package blackboard.persist.course.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface GroupXmlDef extends CommonXmlDef
{
  public final static String STR_XML_DESCRIPTION = "DESCRIPTION";

  public final static String STR_XML_GROUP = "GROUP";

  public final static String STR_XML_GROUPS = "GROUPS";

  /**
   * The loader reads HASCHATROOM, HASDISCUSSIONBOARD, HASTRANSFERAREA and ISPUBLIC from the
   * group's FLAGS element only when they hold a non-empty value; ISPUBLIC sets email availability.
   */
  public final static String STR_XML_HASCHAT = "HASCHATROOM";

  public final static String STR_XML_HASDBOARD = "HASDISCUSSIONBOARD";

  public final static String STR_XML_HASXFER = "HASTRANSFERAREA";

  public final static String STR_XML_ISHTML = "ISHTML";

  public final static String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";

  public final static String STR_XML_ISPUBLIC = "ISPUBLIC";

  public final static String STR_XML_TEXT = "TEXT";

  public final static String STR_XML_TITLE = "TITLE";

   public final static String STR_XML_SET_ID = "SETID";

   public final static String STR_XML_ISGROUPSET = "ISGROUPSET";

   public final static String STR_XML_SELFENROLLALLOWED = "SELFENROLLALLOWED";

   public final static String STR_XML_SHOWSIGNUP = "SHOWSIGNUP";

   public final static String STR_XML_ISSIGNUPONLY = "ISSIGNUPONLY";

   public final static String STR_XML_ISCUSTOMIZABLE = "ISCUSTOMIZABLE";

   /**
    * The User Maximum allowed
    */
   public final static String STR_XML_MAXENROLLMENT = "MAXENROLLMENT";

   public final static String STR_XML_TAB_ID = "TABID";

   /**
    * SIGNUPSHEET is a child of GROUP, while NAME, GROUPID and SHOWMEMBERS are attributes on that
    * element, not child elements.
    */
   public final static String STR_XML_SIGNUP_SHEET = "SIGNUPSHEET";
   public final static String STR_XML_SHEET_NAME = "NAME";
   public final static String STR_XML_SHEET_GROUPID = "GROUPID";
   public final static String STR_XML_SHEET_SHOW_MEMBERS = "SHOWMEMBERS";
}
