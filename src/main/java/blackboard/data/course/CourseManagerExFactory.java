package blackboard.data.course;

import blackboard.data.course.impl.CourseManagerImpl;

/**
 * <p>Gets instances of the {@link CourseManagerEx} interface.</p>
 */
public class CourseManagerExFactory
{
  /**
   * <p>Gets a new instance of {@link CourseManagerEx}</p>
   * 
   * @return the {@link CourseManagerEx} instance.
   */
  public static CourseManagerEx getInstance()
  {
    // Returns a new CourseManagerImpl on every call. No instance is cached or shared.
    return new CourseManagerImpl();
  }
}
