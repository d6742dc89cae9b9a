package blackboard.data.course;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;

/**
 * <p>Functions for handling {@link Course}s.</p>
 * 
 */
public interface CourseManagerEx extends CourseManager
{
  /** Identifies the SYSTEM course. */
  public static final String SYSTEM_COURSE_ID = "SYSTEM";
  
  /**
   * This is held as a string, not a number. Callers that compare it with an Id or a long must
   * convert it first.
   */
  public static final String SOS_PK2 = "1";
  
  /**
   * Moves the Course at the given path to the recycle location.
   * 
   * @param strPathToRecycle the path of the course to recycle.
   */
  public void recycle(String strPathToRecycle) throws FileSystemException, IOException;

  /**
   * Persists the Course.
   * 
   * @param crs the Course to persist.
   */
  public void persist(Course crs) throws PersistenceException, ValidationException;
  
  /**
   * Determine if the specified Course is the SYSTEM course.
   * 
   * @param crs The Course to validate
   * 
   * @return True if it is the SYSTEM course, false otherwise
   */
  public boolean isSystemCourse(Course crs);
  
  /**
   * Provide the capability to migrate common settings off one course to another
   * 
   * @param crsFrom The course to copy from
   * @param crsTo The course to copy to
   * @throws PersistenceException 
   * @throws ValidationException 
   */
  public void duplicateSettings(Course crsFrom, Course crsTo) throws ValidationException, PersistenceException;
}
