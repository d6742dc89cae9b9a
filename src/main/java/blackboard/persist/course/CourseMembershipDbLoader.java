/*
 * Declares the reads of CourseMembership records: lookups by membership id, by user, by course, by
 * course plus a role or a list of roles, by course plus group, and by course plus user, along with
 * a map of instructors per id. Most lookups come as a family of overloads: one with only the keys,
 * one that also takes a java.sql.Connection, and some that add the boolean switches withUser or
 * onlyAvailable. The nested Default class fetches the implementation from the persistence manager
 * by TYPE each time it is called.
 */
package blackboard.persist.course;

import blackboard.base.BbList;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.persist.Loader;

/**
 * The CourseMembershipDbLoader API, as CourseMembershipDbLoaderImpl implements it.
 */
public interface CourseMembershipDbLoader extends Loader
{
  /**
   * Key that Default.getInstance passes to getLoader, so changing this string changes which loader
   * is looked up.
   */
  public static final String TYPE = "CourseMembershipDbLoader";

  public CourseMembership loadById(Id id) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes four filter lists at once (membership ids, course ids, user ids and roles) and returns a
   * plain List rather than a BbList.
   */
  public List<CourseMembership> loadByIdsAndCourseIdsAndUserIdsAndRoleIds(List<Id> ids, List<Id> courseIds, List<Id> userIds, List<CourseMembership.Role> roleIds, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadByIdsAndCourseIdsAndUserIdsAndRoleIds(List<Id> ids, List<Id> courseIds, List<Id> userIds, List<CourseMembership.Role> roleIds) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadById(Id id, Connection con, boolean withUser) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByUserId(Id userId, Connection con, boolean withUser, boolean onlyAvailable) throws KeyNotFoundException, PersistenceException;
  /**
   * The only user lookup that also takes a Course.ServiceLevel and a list of roles, and it has no
   * Connection overload.
   */
  public BbList<CourseMembership> loadByUserIdAndRoles(Id userId, Course.ServiceLevel serviceLevel, List<CourseMembership.Role> roles) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseId(Id courseId, Connection con, boolean withUser) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdWithUserInfo(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdWithUserInfo(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role, Connection con, boolean withUser) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId, Connection con, boolean withUser) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadByCourseIdAndRoles(Id courseId, List<CourseMembership.Role> roles) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadByCourseIdAndRoles(Id courseId, List<CourseMembership.Role> roles, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadByCourseAndGroupId(Id courseId, Id groupId) throws KeyNotFoundException, PersistenceException;
  public List<CourseMembership> loadByCourseAndGroupId(Id courseId, Id groupId, Connection con) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;
  /**
   * Declares no checked exceptions, so callers get a boolean with nothing to catch, unlike every
   * other method here.
   */
  public boolean isCourseUserExplicitlyDisabled(Id courseId, Id userId);
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con, boolean withUser) throws KeyNotFoundException, PersistenceException;
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con, boolean withUser, boolean onlyAvailable) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a Map from Id to a list of Users, and declares only PersistenceException, not
   * KeyNotFoundException.
   */
  public Map<Id, List<User>> loadInstructorsByUser(Id userId) throws PersistenceException;
  public Map<Id, List<User>> loadInstructorsByUser(Id userId, Connection con) throws PersistenceException;

  /**
   * Has one static method and no fields; it exists only to reach the implementation.
   */
  public static final class Default
  {
    /**
     * Gets the persistence manager from PersistenceServiceFactory and asks it for the loader under
     * TYPE on every call, caching nothing here. The cast throws ClassCastException if the object
     * under that key does not implement this interface.
     */
    public static CourseMembershipDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return ((CourseMembershipDbLoader) pm.getLoader(TYPE));
    }
  }
}
