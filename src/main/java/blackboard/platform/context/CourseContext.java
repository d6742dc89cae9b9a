package blackboard.platform.context;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;

/**
 * Represents the context within which a course resides.
 *
 * @see UserContext
 *
 */
public interface CourseContext
{
 
  /**
   * Identifies the course context.
   */
  public Id getCourseId();

  /**
   * The course associated with the course context
   */
  public Course getCourse();

  /**
   * Returns the (optional) course membership for the current user.
   */
  public CourseMembership getCourseMembership();

}
