/*
 * Declares database reads for discussion forums: by id, by conference, the enabled forums for a
 * course and user, and forums with a user's status. It also declares copying a forum into a
 * conference and getting message counts for a forum or thread. Most operations come in pairs, one
 * of which runs on a Connection the caller passes in. Default.getInstance fetches the
 * implementation from the database persistence manager under TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface ForumDbLoader extends Loader
{
  public static final String TYPE = "ForumDbLoader";

  public Forum loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Forum loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Forum> loadByConferenceId(Id conferenceId) throws KeyNotFoundException, PersistenceException;
  public BbList<Forum> loadByConferenceId(Id conferenceId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Forum> loadEnabledByCourseIdAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<Forum> loadEnabledByCourseIdAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Unlike its neighbours, this declares no checked exception, and it takes a boxed Boolean rather
   * than a boolean.
   */
  public Forum copySingleForum(Id conferenceId, Boolean ifCopyAll);
  public List<Forum> loadForumsWithStatus(Id conferenceId, Id userId) throws PersistenceException;
  public List<Forum> loadForumsWithStatus(Id conferenceId, Id userId,Connection conn) throws PersistenceException;
  public List<Forum> loadForumsByConferenceIdWithStatus(Id conferenceId, Id userId) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadForumsByConferenceIdWithStatus(Id conferenceId, Id userId, Connection conn) throws KeyNotFoundException, PersistenceException;
  /**
   * Copies s_forum_id into t_conference_id under forum_name and returns an Id; this form has no
   * copyAlignments flag, unlike the next.
   */
  public Id forumSingleCopy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, String session_id, String forum_name) throws PersistenceException;
  public Id forumSingleCopy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, boolean copyAlignments, String session_id, String forum_name) throws PersistenceException;
  /**
   * Returns Conference objects even though it is a forum loader; forum_id and thread_id both
   * select what is counted.
   */
  public List<Conference> MsgCountByForumIdOrThreadId(Id forum_id, Id thread_id) throws KeyNotFoundException, PersistenceException;
  public List<Conference> MsgCountByForumIdOrThreadId(Id forum_id, Id thread_id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Fetches whatever the database persistence manager holds under TYPE and casts it, so an
     * object of another type registered there fails with ClassCastException.
     */
    public static ForumDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ForumDbLoader) bbPM.getLoader(TYPE);
    }
  }
}
