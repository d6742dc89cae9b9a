/*
 * Declares read access to course-level navigation application records, both as
 * CourseNavigationApplication and in the SimpleCourseNavigationApplication form. Records are keyed
 * by record Id, course Id, application name and availability. The implementation comes from the
 * database persistence manager under TYPE and extends CachingLoader, so it also declares a cache
 * refresh and a cache file name. Most queries exist twice, once with a caller-supplied JDBC
 * Connection. The Type and Filter arguments of the simple-form queries are the enums declared in
 * NavigationApplicationDbLoader.
 */
package blackboard.persist.navigation;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface CourseNavigationApplicationDbLoader extends CachingLoader
{
  public static final String TYPE = "CourseNavigationApplicationDbLoader";

  /**
   * Unlike the same method on CourseNavigationItemDbLoader, this declaration throws no checked
   * exception.
   */
  void refreshCache();

  String getCacheFileName();

  CourseNavigationApplication loadById(Id id) throws KeyNotFoundException, PersistenceException;

  CourseNavigationApplication loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationApplication> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationApplication> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a single record for one course and application name, where the course-wide queries
   * above return lists.
   */
  CourseNavigationApplication loadByCourseIdAndApplication(Id courseId, String application) throws KeyNotFoundException, PersistenceException;

  CourseNavigationApplication loadByCourseIdAndApplication(Id courseId, String application, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Takes a Course.ServiceLevel as well as the Id, so availability can be asked for at a given
   * level. loadAvailableByCourseId and loadAvailableByOrganizationId take only the Id.
   */
  List<CourseNavigationApplication> loadAvailableByIdAndServiceLevel(Id id, Course.ServiceLevel serviceLevel) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationApplication> loadAvailableByIdAndServiceLevel(Id id, Course.ServiceLevel serviceLevel, Connection con) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationApplication> loadAvailableByCourseId(Id id) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationApplication> loadAvailableByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationApplication> loadAvailableByOrganizationId(Id id) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationApplication> loadAvailableByOrganizationId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  List<SimpleCourseNavigationApplication> getSimpleCourseNavigationApplicationByTypeAndFilter(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter) throws PersistenceException;

  List<SimpleCourseNavigationApplication> getSimpleCourseNavigationApplicationByTypeAndFilter(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, Connection con) throws PersistenceException;

  /**
   * Adds an excludeInUseItems flag to the course-menu variant of the simple query. Unlike the
   * full-object queries, these simple-form methods declare only PersistenceException.
   */
  List<SimpleCourseNavigationApplication> getSimpleCourseNavAppByTypeAndFilterForCourseMenu(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, boolean excludeInUseItems) throws PersistenceException;

  List<SimpleCourseNavigationApplication> getSimpleCourseNavAppByTypeAndFilterForCourseMenu(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, boolean excludeInUseItems, Connection con) throws PersistenceException;

  public static final class Default
  {
    public static CourseNavigationApplicationDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Looked up again on every call. The cast fails with ClassCastException if another type is
      // registered under TYPE.
      return (CourseNavigationApplicationDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
