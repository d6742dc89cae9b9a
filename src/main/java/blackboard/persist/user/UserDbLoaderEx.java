package blackboard.persist.user;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * Extended DB Loader interface
 *
 */
public interface UserDbLoaderEx extends UserDbLoader
{
  /**
   * Factory for creating UserLoader object instances
   */
  public static final DbLoaderFactory<UserDbLoaderEx> Default = DbLoaderFactory.newInstance(UserDbLoaderEx.class, TYPE);
  public static final DbLoaderFactory<UserDbLoaderEx> Default_2 = Default;

  /**
   * Load a user by id, ignoring whether the user is marked as persistently deleted
   *
   * @param id id of the user to load
   * @return the loaded user
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public User loadByIdIgnoreRowStatus(Id id)
  throws KeyNotFoundException, PersistenceException;


  /**
   * Returns a List of UserEmailViews that are available to be added/notified/used in communications in a particular Course.
   * @param courseId Pk1 id of the course
   * @param includeUsersNotOnCourse flag to include users not on the course (auto-enrolled) but that are assigned a role allowing communication access
   * @return List of user view objects containing user information required for communication.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<UserEmailView> loadAvailableByCourseId(Id courseId, boolean includeUsersNotOnCourse)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a List of all UserEmailViews that are available to be added/notified/used as observers on a particular Course.
   * A sub-set of users provided by {@link #loadAvailableByCourseId(Id, boolean)}
   * @param courseId Pk1
   * @return List of user view objects containing user information required for communication.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<UserEmailView> loadAvailableObserversByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a List of UserEmailViews that are available to be added/notified/used in communications in a particular Course
   * with a certain Role type
   * @param courseId Pk1 id of the course
   * @param role the course role that users must be assigned
   * @param includeUsersNotOnCourse flag to include users not on the course (auto-enrolled) but that are assigned a role allowing communication access
   * @return List of user view objects containing user information required for communication.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<UserEmailView> loadAvailableByCourseIdAndRole(Id courseId, CourseMembership.Role role, boolean includeUsersNotOnCourse)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a List of UserEmailViews for users that can be contacted via a Group 'Send Email' tool.
   * @param groupId Pk1
   * @param includeUsersNotOnCourse - flag to include auto-enrolled users (e.g. TAs)
   * @return List of user view objects containing user information required for communication.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<UserEmailView> loadAvailableForEmailByGroupId(Id groupId, boolean includeUsersNotOnCourse)
    throws KeyNotFoundException, PersistenceException;
}
