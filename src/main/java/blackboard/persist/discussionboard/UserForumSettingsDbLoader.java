/*
 * Declares lookups for per-user forum settings by settings id, by forum, by forum together with
 * user, and for subscribed entries of a forum. Each query also comes in a form taking a
 * caller-supplied Connection. Default.getInstance fetches the implementation from the database
 * persistence manager.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public abstract interface UserForumSettingsDbLoader extends Loader
{
  public static final String TYPE = "UserForumSettingsDbLoader";

  public abstract UserForumSettings loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract UserForumSettings loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<UserForumSettings> loadByForumId(Id forumId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<UserForumSettings> loadByForumId(Id forumId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The forum-and-user pair yields a single UserForumSettings, and KeyNotFoundException lets
   * callers handle a user with no stored settings for that forum.
   */
  public abstract UserForumSettings loadByForumIdAndUserId(Id forumId, Id userId)
    throws KeyNotFoundException, PersistenceException;

  public abstract UserForumSettings loadByForumIdAndUserId(Id forumId, Id userId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Declares only PersistenceException, unlike the other lookups here, so a forum with no
   * subscribed entries is not reported through KeyNotFoundException in this signature.
   */
  public abstract BbList<UserForumSettings> loadSubscribedByForumId(Id forumId)
    throws PersistenceException;

  public abstract BbList<UserForumSettings> loadSubscribedByForumId(Id forumId, Connection con)
    throws PersistenceException;

  public static final class Default
  {
    public static UserForumSettingsDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Each call looks the loader up afresh, and the cast throws ClassCastException if the key
      // maps to another type.
      return (UserForumSettingsDbLoader)bbPM.getLoader("UserForumSettingsDbLoader");
    }
  }
}
