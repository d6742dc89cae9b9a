package blackboard.data.content;

import blackboard.data.BbObjectDef;

/**
 * Definition interface for the Link.
 * 
 *  
 * @see blackboard.data.content.Link
 */
public interface LinkDef extends BbObjectDef
{
  /** 
   *  Column name for the object associated with this link. 
   */
  public static final String ANNOUNCEMENT_ID = "AnnouncementId";

  /** 
   *  Column name that contains the availability of the object associated with this link.
   */
  public static final String IS_AVAILABLE = "IsAvailable";

  /** 
   *  Column name for the object associated with this link. 
   */
  public static final String COURSE_CONTENT_ID = "CourseContentId";

  /** 
   *  Column name for the object associated with this link. 
   */
  public static final String COURSE_TOC_ID = "CourseTocId";

  /** 
   *  Column name for the object associated with this link. 
   */
  public static final String LINK_SOURCE_ID = "LinkSourceId";

  /** 
   *  Column name for the object associated with the item on the other end of the link. 
   */
  public static final String LINK_SOURCE_TABLE  = "LinkSourceTable";

  /**
   * Column name for the title of this link.
   */
  public static final String TITLE = "Title";
}
