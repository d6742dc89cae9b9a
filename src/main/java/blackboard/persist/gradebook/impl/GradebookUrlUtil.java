/*
 * Builds the relative student grades URL for a course, with a callback that defaults to course.
 */
package blackboard.persist.gradebook.impl;

import blackboard.persist.Id;

public class GradebookUrlUtil 
{
  private static final String DEFAULT_MY_GRADES_CALLBACK = "course";

  public static String getMyGradesUrl(Id courseId)
  {
    return getMyGradesUrl(courseId.toExternalString());
  }

  public static String getMyGradesUrl(String courseIdStr)
  {
    return getMyGradesUrl(courseIdStr, DEFAULT_MY_GRADES_CALLBACK);
  }

  public static String getMyGradesUrl(Id courseId, String callback)
  {
    String courseIdStr = courseId.toExternalString();
    return getMyGradesUrl(courseIdStr, callback);
  }

  private static String getMyGradesUrl(String courseIdStr, String callback)
  {
    // Id overloads convert with toExternalString first. The default callback gives a URL ending in
    // &callback=course.
    return "/webapps/gradebook/do/student/viewGrades?course_id=" + courseIdStr + "&callback=" + callback;
  }  
}
