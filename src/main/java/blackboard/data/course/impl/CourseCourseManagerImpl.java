/*
 * Reads and updates parent/child course links through CourseCourseDbLoader. A lookup that finds
 * nothing comes back as null or false instead of KeyNotFoundException.
 * applyCrosslistingSettingsToChild loads a child course regardless of its row status, sets that
 * status to 2 and persists the whole course.
 */
package blackboard.data.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseCourseDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.impl.CourseDbLoaderImpl;

import java.util.List;

public class CourseCourseManagerImpl
  implements CourseCourseManager
{
  public CourseCourse loadParent(Id childId)
    throws PersistenceException
  {
    CourseCourseDbLoader childParentLoader = CourseCourseDbLoader.Default.getInstance();
    CourseCourse parentCourse = null;
    // A KeyNotFoundException means the course has no parent; it is swallowed so the method returns
    // null.
    try
    {
      parentCourse = childParentLoader.loadParent(childId);
      return parentCourse;
    }
    catch (KeyNotFoundException ex) {
    }
    return null;
  }

  /**
   * A course counts as cross-listed if it has a parent or at least one child. The parent is
   * checked first, and a missing parent falls through to the child lookup.
   */
  public boolean isCourseCrossListed(Id courseId) throws PersistenceException {
    CourseCourseDbLoader loader = CourseCourseDbLoader.Default.getInstance();
    try
    {
      CourseCourse parent = loader.loadParent(courseId);
      if (null != parent) {
        return true;
      }
    }
    catch (KeyNotFoundException e)
    {
    }
    try
    {
      List children = loader.loadByParentId(courseId);
      if ((null != children) && (children.size() > 0)) {
        return true;
      }
    }
    catch (KeyNotFoundException ex) {
      return false;
    }
    return false;
  }

  public void applyCrosslistingSettingsToChild(Id childCourseId) throws PersistenceException, ValidationException
  {
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    CourseDbPersister coursePersister = CourseDbPersister.Default.getInstance();
    // The loader is cast to CourseDbLoaderImpl to reach loadByIdIgnoreRowStatus, so this fails
    // with ClassCastException if the default loader is a different implementation.
    Course crs = ((CourseDbLoaderImpl)courseLoader).loadByIdIgnoreRowStatus(childCourseId);
    crs.getBbAttributes().setInteger("RowStatus", 2);
    coursePersister.persist(crs);
  }
}
