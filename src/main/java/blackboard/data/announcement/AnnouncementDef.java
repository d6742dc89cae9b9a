package blackboard.data.announcement;

import blackboard.data.BbObjectDef;

/**
 * An announcement object...
 * 
 */
public interface AnnouncementDef extends BbObjectDef
{
  /**
   * Announcement HTML body
   */
  public static final String BODY = "Body";

  /**
   * Database ID of Course this announcement belongs to
   */
  public static final String COURSE_ID = "CourseId";

  /**
   * Database ID of User who created this announcement
   */
  public static final String CREATOR_USER_ID = "CreatorUserId";

  /**
   * True or False for permanent announcement
   */
  public static final String IS_PERMANENT = "IsPermanent";

  /**
   * last time SMS message sent for this announcement
  */
  public static final String LAST_SMS_SENT_DATE = "LastSmsSentDate";

  /**
   * last time Text2Voice message sent for this announcement
  */
  public static final String LAST_T2V_SENT_DATE = "LastTextToVoiceMsgSentDate";

  /**
   * Position used in ordering Meta Announcements
   */
  public static final String ORDER_NUM = "OrderNum";


  /**
   * Announcement to be sent as PushNotify to  apps
   */
  public static final String PUSH_NOTIFY = "PushNotify";

  
  
  /**
   * Date when announcement will no longer be valid
   */
  public static final String RESTRICTION_END_DATE = "RestrictionEndDate";

  /**
   * Date when announcement first becomes valid
   */
  public static final String RESTRICTION_START_DATE = "RestrictionStartDate";

  /**
   * True or False for showing on course pages
   */
  public static final String SHOW_ON_COURSES = "ShowOnCourses";

  /**
   * True or False for showing on login page
   */
  public static final String SHOW_ON_LOGIN = "ShowOnLogin";

  /**
   * Title of announcement
   */
  public static final String TITLE = "Title";

  /**
  * Title Color
  */
  public static final String TITLE_COLOR = "TitleColor";

  /**
   * Type of announcement, either course or system
   */
  public static final String TYPE = "Type";
}
