package blackboard.data.course;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;

/**
 * <p>Functions for handling {@link Course}s.</p>
 * 
 */
public interface CourseManager
{
  /**
   * Removes a set of Courses.
   * 
   * @param courseIds the Ids of the Courses to remove.
   */
  public List<Course> remove(List<Id> courseIds, String recycledUserName)
    throws PersistenceException, IOException, FileSystemException;
  
  
  /**
   * Deletes the Course.
   * @param courseId the id of the Course to delete.
   */
  public void remove(Id courseId) throws PersistenceException, IOException, FileSystemException;
  
  /**
   * Get a Course from a course id
   * 
   * @param id Course id of the desired course
   * @return Course object representing desired course
   * @throws PersistenceException
   */
  public Course getCourse(Id id) throws PersistenceException;
}
