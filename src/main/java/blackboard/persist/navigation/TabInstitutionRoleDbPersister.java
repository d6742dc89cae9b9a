/*
 * Declares writes for TabInstitutionRole records: saving one, and deleting by its own Id, by tab
 * plus institution role, or by tab plus portal role Id. Each operation has a Connection overload,
 * and Default.getInstance resolves the implementation registered under TYPE.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface TabInstitutionRoleDbPersister extends Persister
{
  public static final String TYPE = "TabInstitutionRoleDbPersister";

  void persist(TabInstitutionRole target) throws ValidationException, PersistenceException;

  void persist(TabInstitutionRole target, Connection con) throws ValidationException, PersistenceException;

  /**
   * No delete in this interface declares KeyNotFoundException, so callers handle
   * PersistenceException alone.
   */
  void deleteById(Id id) throws PersistenceException;

  void deleteById(Id id, Connection con) throws PersistenceException;

  /**
   * Deletes by the pair of a tab Id and a User.InstRole value, so the caller needs no
   * TabInstitutionRole Id.
   */
  void deleteByTabIdAndInstitutionRole(Id tabId, User.InstRole instRole) throws PersistenceException;

  void deleteByTabIdAndInstitutionRole(Id tabId, User.InstRole instRole, Connection con) throws PersistenceException;

  /**
   * Works like the InstRole form, but matches a portal role given as an Id.
   */
  void deleteByTabIdAndPortalRoleId(Id tabId, Id portalRoleId) throws PersistenceException;

  void deleteByTabIdAndPortalRoleId(Id tabId, Id portalRoleId, Connection con) throws PersistenceException;

  public static final class Default
  {
    public static TabInstitutionRoleDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the persister bound under TYPE is of another type.
      return (TabInstitutionRoleDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
