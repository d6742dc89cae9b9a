/*
 * Describes, as a static object map, how the four fields of CourseDiscussionBoardUnreadCount map
 * to columns of the same names: two integer counts, a course id typed as a Course id, and the
 * course name.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.CourseDiscussionBoardUnreadCount;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CourseDiscussionBoardUnreadCountDBMap
{
  public static final DbObjectMap MAP;

  /**
   * The map is built once, when the class loads, and every mapping marks both of its uses as
   * INPUT.
   */
  static
  {
    MAP = new DbBbObjectMap(CourseDiscussionBoardUnreadCount.class, "");

    MAP.addMapping(new DbIntegerMapping("totalUnreadMessageCount",
      "totalUnreadMessageCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
      false));
      
    MAP.addMapping(new DbIntegerMapping("unreadMessageCount",
      "unreadMessageCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
      false));      

    MAP.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE,
      "courseId", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("courseName", "courseName",
      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, false));
  }
}
