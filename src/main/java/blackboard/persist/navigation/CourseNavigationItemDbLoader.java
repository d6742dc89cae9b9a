/*
 * Declares read access to CourseNavigationItem records by Id, by course, by course and family, and
 * by course and internal handle. As a CachingLoader it also declares a cache refresh and a cache
 * file name. Implementations can be reached two ways, both keyed by TYPE: Default.getInstance asks
 * the database persistence manager directly, and Default_2 is a DbLoaderFactory built for this
 * interface.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface CourseNavigationItemDbLoader extends CachingLoader
{
  public static final String TYPE = "CourseNavigationItemDbLoader";

  /**
   * The same loader, handed out through a loader factory.
   */
  public static final DbLoaderFactory<CourseNavigationItemDbLoader> Default_2 =
    DbLoaderFactory.newInstance(CourseNavigationItemDbLoader.class, TYPE);

  /**
   * Declares PersistenceException, so callers that refresh the cache on this loader must handle
   * it.
   */
  void refreshCache() throws PersistenceException;

  String getCacheFileName();

  CourseNavigationItem loadById(Id id) throws KeyNotFoundException, PersistenceException;

  CourseNavigationItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationItem> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationItem> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationItem> loadByCourseIdAndFamily(Id courseId, String strFamily) throws KeyNotFoundException, PersistenceException;

  List<CourseNavigationItem> loadByCourseIdAndFamily(Id courseId, String strFamily, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * A course Id plus an internal handle selects one item, while a course Id plus a family returns
   * a list.
   */
  CourseNavigationItem loadByCourseIdAndInternalHandle(Id courseId, String strInternalHandle) throws KeyNotFoundException, PersistenceException;

  CourseNavigationItem loadByCourseIdAndInternalHandle(Id courseId, String strInternalHandle, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseNavigationItemDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Nothing is cached here: the lookup and cast run on every call.
      return (CourseNavigationItemDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
