/*
 * Declares the reads of Conference records and related data: conferences by id, by course or by
 * group, the memberships tied to a group, system conferences, and the forum and ForumStatus
 * dashboard details. Most reads come as two overloads, one of which also takes a
 * java.sql.Connection. The nested Default class returns the implementation that the persistence
 * manager holds under TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumStatus;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface ConferenceDbLoader extends Loader
{
  public static final String TYPE = "ConferenceDbLoader";

  public Conference loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Conference loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a single Conference for the course, while loadAllByCourseId returns a BbList.
   */
  public Conference loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public Conference loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Conference> loadAllByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<Conference> loadAllByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public Conference loadByGroupId(Id groupId) throws KeyNotFoundException, PersistenceException;
  public Conference loadByGroupId(Id groupId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns CourseMembership objects, not conferences, for a group id.
   */
  public List<CourseMembership> loadUserMembershipsByGroupId(Id groupId) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadUserMembershipsByGroupId(Id groupId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The three overloads without a DbObjectMap take no argument, an onlyAvailable flag, or a
   * Connection.
   */
  public List<Conference> loadSystemConferences() throws PersistenceException;
  public List<Conference> loadSystemConferences(boolean onlyAvailable) throws PersistenceException;
  public List<Conference> loadSystemConferences(Connection con) throws PersistenceException;
  /**
   * The fullest overload: the caller sets the onlyAvailable flag, the DbObjectMap passed to the
   * load, and the Connection.
   */
  public List<Conference> loadSystemConferences(boolean onlyAvailable, DbObjectMap map, Connection con) throws PersistenceException;
  public List<Conference> loadSystemConferencesByIds(List<Id> confIds, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
  public List<Conference> loadSystemConferencesByIds(List<Id> confIds, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadForumNumberByCourseIdDash(Id courseId) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadForumNumberByCourseIdDash(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Conference> loadConferenceWithStatusByCourseId( Id courseId) throws KeyNotFoundException, PersistenceException;
  public List<Conference> loadConferenceWithStatusByCourseId( Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadDashboardDetails(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
  public List<Forum> loadDashboardDetails(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * These two dashboard reads, keyed by forum id or message id plus user id, have no Connection
   * overload and declare only PersistenceException.
   */
  public ForumStatus loadForumDashboardDetails(Id forumId, Id userId)throws PersistenceException;
  public ForumStatus loadMessageDashboardDetails(Id messageId, Id userId) throws PersistenceException;

  public static final class Default
  {
    /**
     * Looks up the persistence manager and then the loader under TYPE on every call. The cast
     * throws ClassCastException if that key yields another kind of loader.
     */
    public static ConferenceDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ConferenceDbLoader) bbPM.getLoader(TYPE);
    }
  }
}
