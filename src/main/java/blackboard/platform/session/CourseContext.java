package blackboard.platform.session;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Interface used to provide access to the course context specific to a session.
 * Used to update the links within the url. (The encodeXXX method)
 *
 * For example one of the first things we do within new session handling
 * is to take the links to the tools and add on the courseContext.  This means that
 * the client app does not have to be extended to understand or support the course context.
 *
 *
 */
public interface CourseContext
{
  /**
   * The request param name for the course context
   */
  public static final String COURSE_PARAM_NAME = "course_id";

  /**
   * Get the course id for this context.
   *
   * @return the course id
   */
  public Id getCourseId();

  /**
   * Get the course for this context
   * @return course which may be null if course is not defined.
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Course getCourse() throws KeyNotFoundException,PersistenceException;

  /**
   * Encoding of the link to support course context
   *
   * @param targetUrl the string containing the base url
   * @return the encoded url
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public String encodeCourseContext(final String targetUrl) throws KeyNotFoundException, PersistenceException;
}
