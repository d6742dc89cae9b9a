/*
 * Declares read access to NavigationItem records by Id, internal handle, application, family,
 * subgroup, component type and combinations of these, plus loading all items. It is a
 * CachingLoader with a cache refresh and a cache file name. The implementation is fetched from the
 * database persistence manager under TYPE. Most lookups come in pairs, one of which takes a
 * caller-supplied JDBC Connection.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItem.ComponentType;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface NavigationItemDbLoader extends CachingLoader
{
  public static final String TYPE = "NavigationItemDbLoader";

  NavigationItem loadById(Id id) throws KeyNotFoundException, PersistenceException;

  NavigationItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * An internal handle selects a single item, while application, family, subgroup and component
   * type each return a list.
   */
  NavigationItem loadByInternalHandle(String handle) throws KeyNotFoundException, PersistenceException;

  NavigationItem loadByInternalHandle(String handle, Connection con) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByApplication(String application) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByApplication(String application, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * An application plus a component type narrows to one item, whereas a family plus a component
   * type still returns a list.
   */
  NavigationItem loadByApplicationAndComponentType(String application, ComponentType ct) throws KeyNotFoundException, PersistenceException;

  NavigationItem loadByApplicationAndComponentType(String application, ComponentType ct, Connection con) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByFamilyAndComponentType(String family, ComponentType ct) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByFamilyAndComponentType(String family, ComponentType ct, Connection con) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByFamily(String family) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByFamily(String family, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Here the subgroup is a plain String.
   */
  List<NavigationItem> loadBySubgroup(String subgroup) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadBySubgroup(String subgroup, Connection con) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByComponentType(ComponentType ct) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByComponentType(ComponentType ct, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads every item, with no filter argument.
   */
  List<NavigationItem> loadAll() throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Declares no checked exception, unlike refreshCache on CourseNavigationItemDbLoader.
   */
  void refreshCache();

  String getCacheFileName();

  /**
   * Here the Connection variant is declared before the plain one. Both return a single item for
   * the application name.
   */
  NavigationItem loadByCourseApplication(String application, Connection con) throws KeyNotFoundException, PersistenceException;

  NavigationItem loadByCourseApplication(String application) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByFamilyAndSubGroup(String family, ComponentType subgroup) throws KeyNotFoundException, PersistenceException;

  List<NavigationItem> loadByFamilyAndSubGroup(String family, String subgroup, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static NavigationItemDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The lookup and cast run again on every call. If another type is registered under TYPE, the
      // cast throws ClassCastException.
      return (NavigationItemDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
