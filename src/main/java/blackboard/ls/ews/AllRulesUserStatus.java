/*
 * Refreshes rule statuses course by course and merges each course's failures into one map keyed by
 * rule name.
 */
package blackboard.ls.ews;

import blackboard.data.course.Course;
import blackboard.persist.course.CourseDbLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Refreshes the available rules of every course.
 */
public class AllRulesUserStatus extends NotificationRuleUserStatus
{
  @Override
  public Map<String, Exception> refresh()
  {
    Map<String, Exception> exceptionMap = new HashMap<String, Exception>();
    try
    {
      for (Course course : CourseDbLoader.Default.getInstance().loadAllCourses())
      {
        // putAll lets a later course's failure replace an earlier one that has the same rule name.
        exceptionMap.putAll(new CourseRulesUserStatus(course.getId()).refresh());
      }
    }
    catch (Exception e)
    {
      throw new NotificationSystemException(e.getMessage(), e);
    }
    return exceptionMap;
  }
}
