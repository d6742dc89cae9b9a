/*
 * Declares read access to NavigationApplication records by Id, by application name, all at once,
 * and for a default course menu. Records can also be narrowed by where an application is offered
 * and by its Filter kind. It is a CachingLoader with a cache refresh and a cache file name,
 * fetched from the database persistence manager under TYPE. Its Type and Filter enums are also the
 * arguments of the simple-form queries in CourseNavigationApplicationDbLoader.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface NavigationApplicationDbLoader extends CachingLoader
{
  public static final String TYPE = "NavigationApplicationDbLoader";

  /**
   * Where an application is offered; each kind has its bit in the application's enabled mask.
   */
  public enum Type
  {
    /**
     * GROUP maps to Mask.COURSE_GROUP. The other three constants map to the Mask constant of the
     * same name, so Type.ORG.getMaskBit() returns Mask.ORG.
     */
    COURSE(Mask.COURSE), GROUP(Mask.COURSE_GROUP), ORG(Mask.ORG), SYSTEM(Mask.SYSTEM);

    /**
     * Set once in the constructor and final, so each constant's bit never changes.
     */
    private final int _maskBit;

    Type(int maskBit)
    {
      _maskBit = maskBit;
    }

    public int getMaskBit()
    {
      return _maskBit;
    }
  }

  /**
   * These four kinds, ALL included, are passed to loadByFilter and loadByTypeAndFilter.
   */
  public enum Filter { ALL, BB, PLUGIN, PROXYTOOL }

  NavigationApplication loadById(Id id) throws KeyNotFoundException, PersistenceException;

  NavigationApplication loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  NavigationApplication loadByApplication(String application) throws KeyNotFoundException, PersistenceException;

  NavigationApplication loadByApplication(String application, Connection con) throws KeyNotFoundException, PersistenceException;

  List<NavigationApplication> loadAll() throws KeyNotFoundException, PersistenceException;

  List<NavigationApplication> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

  List<NavigationApplication> loadForDefaultCourseMenu(Type type) throws KeyNotFoundException, PersistenceException;

  List<NavigationApplication> loadForDefaultCourseMenu(Type type, Connection con) throws KeyNotFoundException, PersistenceException;

  List<NavigationApplication> loadByFilter(Filter filter) throws KeyNotFoundException, PersistenceException;

  List<NavigationApplication> loadByFilter(Filter filter, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Combines both enums in one query, whereas loadByFilter takes only the Filter.
   */
  List<NavigationApplication> loadByTypeAndFilter(Type type, Filter filter) throws KeyNotFoundException, PersistenceException;

  List<NavigationApplication> loadByTypeAndFilter(Type type, Filter filter, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Declares no checked exception, unlike refreshCache on CourseNavigationItemDbLoader.
   */
  void refreshCache();

  String getCacheFileName();

  public static final class Default
  {
    public static NavigationApplicationDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (NavigationApplicationDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
