/*
 * Declares lookups for per-user message state by its own id, by user, by the msgMain id, by
 * course, and by msgMain id with user, plus subscribed entries for one msgMain id. Most queries
 * come with and without a caller-supplied Connection, but the course queries exist only with a
 * Connection. Default.getInstance obtains the implementation from the database persistence
 * manager.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataList;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public abstract interface UserMsgStateDbLoader extends Loader
{
  public static final String TYPE = "UserMsgStateDbLoader";

  public abstract UserMsgState loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract UserMsgState loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<UserMsgState> loadByUserId(Id userId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<UserMsgState> loadByUserId(Id userId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<UserMsgState> loadByMsgMainId(Id msgMainId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<UserMsgState> loadByMsgMainId(Id msgMainId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The course queries return DataList rather than BbList, require a Connection and declare only
   * PersistenceException.
   */
  public abstract DataList<UserMsgState> loadByCourseId(Id courseId, Connection con)
    throws PersistenceException;

  public abstract DataList<UserMsgState> loadAllByCourseId(Id courseId, Connection con)
    throws PersistenceException;

  /**
   * Unlike loadSubscribedByForumId in the settings loader, this one declares KeyNotFoundException
   * as well.
   */
  public abstract BbList<UserMsgState> loadSubscribedByMsgMainId(Id msgMainId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<UserMsgState> loadSubscribedByMsgMainId(Id msgMainId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns one UserMsgState for the msgMain id and user pair, while loadAllByMsgMainIdAndUserId
   * returns a List for the same pair, so callers needing every matching row must use the list
   * form.
   */
  public abstract UserMsgState loadByMsgMainIdAndUserId(Id msgMainId, Id userId)
    throws KeyNotFoundException, PersistenceException;

  public abstract UserMsgState loadByMsgMainIdAndUserId(Id msgMainId, Id userId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<UserMsgState> loadAllByMsgMainIdAndUserId(Id msgMainId, Id userId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<UserMsgState> loadAllByMsgMainIdAndUserId(Id msgMainId, Id userId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static UserMsgStateDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Each call asks the factory again, and the cast throws ClassCastException if the object
      // under this key is not a UserMsgStateDbLoader.
      return (UserMsgStateDbLoader)bbPM.getLoader("UserMsgStateDbLoader");
    }
  }
}
