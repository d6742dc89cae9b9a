/*
 * Declares the read side for Tab records and the cache hooks inherited from CachingLoader. It
 * loads single tabs by Id or by a navigation item handle, every tab, or the tabs for one user. All
 * reads except loadAllForUser have an overload that takes a Connection. Default.getInstance
 * fetches the implementation registered under TYPE from the database persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.Tab;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface TabDbLoader extends CachingLoader
{
  public static final String TYPE = "TabDbLoader";

  Tab loadById(Id id) throws KeyNotFoundException, PersistenceException;

  Tab loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Looks a tab up by a handle String rather than by an Id.
   */
  Tab loadByNavigationItem(String handle) throws KeyNotFoundException, PersistenceException;

  Tab loadByNavigationItem(String handle, Connection con) throws KeyNotFoundException, PersistenceException;

  List<Tab> loadAll() throws KeyNotFoundException, PersistenceException;

  List<Tab> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike the other loads here, this one has no overload that takes a Connection.
   */
  List<Tab> loadAllForUser(Id userId) throws KeyNotFoundException, PersistenceException;

  void refreshCache();

  String getCacheFileName();

  public static final class Default
  {
    public static TabDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Resolved with getLoader rather than getPersister; the cast throws ClassCastException if
      // the bound object is of another type.
      return (TabDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
