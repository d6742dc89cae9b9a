package blackboard.data.course;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Defines the interface by which a cross-listed course is detected.
 *
 */
public interface CourseCourseManager
{
  /**
   * Returns the parent of the specified cross-listed course. Returns null if
   * the course is not cross-listed.
   * 
   * @param courseId Internal identifier of the course to check
   * @return The CourseCourse object, null if the course is not cross-listed
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public CourseCourse loadParent(Id courseId) throws PersistenceException, KeyNotFoundException;

  /**
   * Checks if the specified course is listed as a child on the cross listing form.
   * 
   * @param courseId Internal identifier of the course to check
   * @return true if the specified course appears on the cross listing form as a child, false
   *         otherwise
   * @throws PersistenceException
   */
  public boolean isCourseCrossListed(Id courseId) throws PersistenceException;
}
