package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;

import java.sql.Connection;

/**
 * Inserts or updates a course_application row; the cached copy of the application is dropped so
 * the next load reads the new state.
 */
public class CourseNavigationApplicationDbPersisterImpl extends NewBaseDbPersister<CourseNavigationApplication>
    implements CourseNavigationApplicationDbPersister
{
  /**
   * The no-connection form. Null goes through to doPersist unchanged.
   */
  public void persist(CourseNavigationApplication app) throws ValidationException, PersistenceException
  {
    persist(app, null);
  }

  public void persist(CourseNavigationApplication app, Connection con) throws ValidationException,
      PersistenceException
  {
    super.doPersist(CourseNavigationApplicationDbMap.MAP, app, con);
    // Clears every cached course application, for all courses, not only the saved one. It runs
    // only once doPersist has returned, so a write that throws leaves the cache as it was.
    NavigationCache.getInstance().flushAllCourseNavApps();
  }
}
