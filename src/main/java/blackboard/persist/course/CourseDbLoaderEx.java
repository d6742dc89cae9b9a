package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * CourseDbLoader with loads that also find courses marked as deleted.
 */
public interface CourseDbLoaderEx extends CourseDbLoader
{
  /**
   * Factory keyed by TYPE; named Default_2 because CourseDbLoader's nested Default class holds the plain name.
   */
  public static final DbLoaderFactory<CourseDbLoaderEx> Default_2 = DbLoaderFactory.newInstance(CourseDbLoaderEx.class, TYPE);

  /**
   * Load a course by id whatever its row status.
   */
  public Course loadByIdIgnoreRowStatus(Id id)
      throws KeyNotFoundException, PersistenceException;
}
