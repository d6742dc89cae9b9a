package blackboard.data.course;

import blackboard.data.BbObjectDef;

/**
 * Field names of {@link Group}.
 */
public interface GroupDef extends BbObjectDef
{  
  /**
   * Field name for the Id of the parent course
   */
  public static final String COURSE_ID = "courseId";
  
  /**
   * Field name for the title of the group
   */
  public static final String TITLE = "title";
  
  /**
   * Field name for the description of the group
   */
  public static final String DESCRIPTION = "description";
    
  /**
   * Field name for the availability of the group.
   */
  public static final String IS_AVAILABLE = "isAvailable";
   
  
  /**
   * Indicates if the chat room tool is available or not to group members.
   */  
  public static final String IS_CHAT_ROOM_AVAILABLE = "isChatRoomAvailable";
 
  /**
   * Indicates if the discussion board tool is available or not to group members.
   */    
  public static final String IS_DISCUSSION_BOARD_AVAILABLE = "isDiscussionBoardAvailable";
 
  /**
   * Indicates if the email tool is available or not to group members.
   */   
  public static final String IS_EMAIL_AVAILABLE = "isEmailAvailable";
 
  /**
   * Indicates if the transfer area tool is available or not to group members.
   */  
  public static final String IS_TRANSFER_AREA_AVAILABLE = "isTransferAreaAvailable";
}
