/*
 * Carries two unread figures for one course, per-user and total, plus the course id and name, all
 * under lower-case keys. There are only getters, so the values come from whatever writes these
 * entries; a new object reads 0, 0 and an unset course id.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The unread discussion board messages of one user in one course, filled by
 * CourseDiscussionBoardUnreadCountDBMap.
 */
public class CourseDiscussionBoardUnreadCount extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CourseDiscussionBoardUnreadCount.class);

  public CourseDiscussionBoardUnreadCount()
  {
    super();
    // The total and the per-user count are separate keys; nothing here derives one from the other.
    _bbAttributes.setInteger("totalUnreadMessageCount", 0);
    _bbAttributes.setInteger("unreadMessageCount", 0);
    _bbAttributes.setId("courseId", Id.UNSET_ID);
    _bbAttributes.setString("courseName", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public int getTotalUnreadMessageCount()
  {
    return _bbAttributes.getSafeInteger("totalUnreadMessageCount").intValue();
  }

  public int getUnreadMessageCount()
  {
    return _bbAttributes.getSafeInteger("unreadMessageCount").intValue();
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("courseId");
  }

  public String getCourseName()
  {
    return _bbAttributes.getSafeString("courseName");
  }
}
