/*
 * Declares reads of TabInstitutionRole records, either one by its own Id or a BbList of them for a
 * tab, each with a Connection overload, plus the cache hooks of CachingLoader. Default.getInstance
 * looks the implementation up under TYPE through the database persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.base.BbList;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface TabInstitutionRoleDbLoader extends CachingLoader
{
  public static final String TYPE = "TabInstitutionRoleDbLoader";

  TabInstitutionRole loadById(Id id) throws KeyNotFoundException, PersistenceException;

  TabInstitutionRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * The Id here belongs to a tab, not to a TabInstitutionRole, and the matches come back as a
   * BbList instead of a single record.
   */
  BbList<TabInstitutionRole> loadByTabId(Id id) throws KeyNotFoundException, PersistenceException;

  BbList<TabInstitutionRole> loadByTabId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  void refreshCache();

  String getCacheFileName();

  public static final class Default
  {
    public static TabInstitutionRoleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Each call repeats the lookup; an object of another type bound under TYPE makes the cast
      // throw ClassCastException.
      return (TabInstitutionRoleDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
