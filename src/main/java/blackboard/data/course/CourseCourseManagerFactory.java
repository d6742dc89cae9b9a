package blackboard.data.course;

import blackboard.data.course.impl.CourseCourseManagerImpl;

/**
 * Factory class used to obtain a CourseCourseManager object
 *
 */
public class CourseCourseManagerFactory
{
  /**
   * Gets a new instance of a CourseCourseManager.
   *
   * @return the CourseCourseManager
   */
  public static CourseCourseManager getInstance()
  {
    // Returns a new manager on every call. Callers do not share an instance.
    return (new CourseCourseManagerImpl());
  }
}
