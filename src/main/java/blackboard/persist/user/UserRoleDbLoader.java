/*
 * Declares lookups of UserRole records by their own id, by user id, by portal role id, or by a
 * user and portal role pair. Each comes with an overload taking a java.sql.Connection supplied by
 * the caller. The nested Default class gets the implementation from the database persistence
 * manager under TYPE.
 */
package blackboard.persist.user;

import blackboard.base.BbList;
import blackboard.data.user.UserRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface UserRoleDbLoader extends Loader
{
  /**
   * Key passed to getLoader in Default.getInstance; whatever is registered under it must implement
   * this interface, or the cast there throws ClassCastException.
   */
  public static final String TYPE = "UserRoleDbLoader";

  public UserRole loadById(Id id)
      throws KeyNotFoundException, PersistenceException;

  public UserRole loadById(Id id, Connection c)
      throws KeyNotFoundException, PersistenceException;

  public BbList<UserRole> loadByUserId(Id userId)
      throws KeyNotFoundException, PersistenceException;

  public BbList<UserRole> loadByUserId(Id userId, Connection c)
      throws KeyNotFoundException, PersistenceException;

  public BbList<UserRole> loadByPortalRoleId(Id portalRoleId)
      throws KeyNotFoundException, PersistenceException;

  public BbList<UserRole> loadByPortalRoleId(Id portalRoleId, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns one UserRole for the pair, where loadByUserId and loadByPortalRoleId return lists.
   */
  public UserRole loadByUserIdAndPortalRoleId(Id userId, Id portalRoleId)
      throws KeyNotFoundException, PersistenceException;

  public UserRole loadByUserIdAndPortalRoleId(Id userId, Id portalRoleId, Connection c)
      throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Asks the persistence service for the database persistence manager on each call and returns
     * its loader for TYPE, cast to this interface.
     */
    public static UserRoleDbLoader getInstance()
        throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      return ((UserRoleDbLoader) pm.getLoader(TYPE));
    }
  }
}
