package blackboard.persist.user;

import blackboard.base.BbList;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * The UserDbLoader provides a set of APIs to load User objects from the database
 *
 */
public interface UserDbLoader extends Loader
{
  /**
   * The type of this loader
   */
  public static final String TYPE = "UserDbLoader";

  /**
   * Load a user by id
   * @param id the id of the User to load
   * @return the loaded User
   * @throws KeyNotFoundException if a User with the id provided doesn't exist
   * @throws PersistenceException if there was a problem loading the User
   */
  public User loadById(Id id)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a user by id
   * @param id the id of the User to load
   * @param c the specified database connection to use for this method
   * @return the loaded User
   * @throws KeyNotFoundException if a User with the id provided doesn't exist
   * @throws PersistenceException if there was a problem loading the User
   */
  public User loadById(Id id, Connection c)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a user by id, ignoring whether the User is marked as persistently deleted.
   * 
   * @param id the id of the User to load
   * @param c the specified database connection to use for this method
   * @return the loaded User
   * @throws KeyNotFoundException if a User with the id provided doesn't exist
   * @throws PersistenceException if there was a problem loading the User
   */
  public User loadById(Id id, Connection c, boolean ignoreRowStatus) 
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a user by id, ignoring whether the User is marked as persistently deleted.
   * 
   * @param id the id of the User to load
   * @param c the specified database connection to use for this method
   * @return the loaded User
   * @throws KeyNotFoundException if a User with the id provided doesn't exist
   * @throws PersistenceException if there was a problem loading the User
   */
  public User loadById(Id id, Connection c, boolean ignoreRowStatus, DbObjectMap map) 
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a collection of User objects given passed in data.
   * @param emailAddress the email address to filter by (optional)
   * @param familyName the family name to filter by (optional)
   * @param givenName the given name to filter by (optional)
   * @return the collection of users that match the given information. Empty collection if none match.
   * @throws KeyNotFoundException if no User is found matching the information
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByEmailAddressFamilyNameGivenName(String emailAddress, String familyName, String givenName)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a collection of User objects given passed in data.
   * @param emailAddress the email address to filter by (optional)
   * @param familyName the family name to filter by (optional)
   * @param givenName the given name to filter by (optional)
   * @return the collection of users that match the given information. Empty collection if none match.
   * @throws KeyNotFoundException if no User is found matching the information
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByEmailAddressFamilyNameGivenName(String emailAddress, String familyName, String givenName, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a collection of User objects given passed in data.
   * @param uid the student/employee id to filter by (optional)
   * @param familyName the family name to filter by (optional)
   * @param givenName the given name to filter by (optional)
   * @param c the specified Connection to use
   * @return the collection of users that match the given information. Empty collection if none match.
   * @throws KeyNotFoundException if no User is found matching the information
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByStudentIdFamilyNameGivenName(String uid, String familyName, String givenName, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a collection of User objects given passed in data.
   * @param cardNumber the card number to filter by (optional)
   * @param familyName the family name to filter by (optional)
   * @param givenName the given name to filter by (optional)
   * @param c the specified Connection to use
   * @return the collection of users that match the given information. Empty collection if none match.
   * @throws KeyNotFoundException if no User is found matching the information
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByCardNumberFamilyNameGivenName(String cardNumber, String familyName, String givenName, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a list of User objects given a user name.  Accepts SQL wild cards.
   * @param userName Username to search with.
   * @return A List of users matching the given user name
   * @throws KeyNotFoundException if no User is found with the given information
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> searchByUserName(String userName)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a User given a user name.
   * @param userName Username to search with.
   * @return the loaded User
   * @throws KeyNotFoundException if the User with the given user name doesn't exist
   * @throws PersistenceException if there was a problem loading the User
   */
  public User loadByUserName(String userName)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a User given a user name.
   * @param userName Username to search with.
   * @param c the specified Connection to use
   * @return the loaded User
   * @throws KeyNotFoundException if the User with the given user name doesn't exist
   * @throws PersistenceException if there was a problem loading the User
   */  
  public User loadByUserName(String userName, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a User given a user name, using the given Connection. When ignoreRowStatus is true the
   * User is returned even if it is marked as persistently deleted, matching the loadById overload
   * that takes the same flag.
   */
  public User loadByUserName(String userName, Connection c, boolean ignoreRowStatus)
      throws KeyNotFoundException, PersistenceException;  
  
  /**
   * Load a List of User objects that correspond to the users enrolled in a particular Course.
   * @param courseObjectId Course Pk1 id to load users
   * @return a list of Users enrolled in the course
   * @throws KeyNotFoundException if no Users are found for the Course
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByCourseId(Id courseObjectId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of User objects that correspond to the users enrolled in a particular Course.
   * @param courseObjectId Course Pk1 id to load users
   * @param c the specified Connection to use
   * @return a list of Users enrolled in the course
   * @throws KeyNotFoundException if no Users are found for the Course
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByCourseId(Id courseObjectId, Connection c)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of User objects that correspond to the users enrolled in a particular Course.
   * @param courseObjectId Course Pk1 id to load users
   * @param c the specified Connection to use
   * @param orderBySurname flag to order by surname
   * @return a list of Users enrolled in the course
   * @throws KeyNotFoundException if no Users are found for the Course
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByCourseId(Id courseObjectId, Connection c, boolean orderBySurname)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of User objects that correspond to the users enrolled in a particular Group.
   * @param groupObjectId Group Pk1 id to load users
   * @return a list of Users enrolled in the Group
   * @throws KeyNotFoundException if no Users are found for the Group
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByGroupId(Id groupObjectId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of User objects that correspond to the users enrolled in a particular Group.
   * @param groupObjectId Group Pk1 id to load users
   * @param c the specified Connection to use
   * @return a list of Users enrolled in the Group
   * @throws KeyNotFoundException if no Users are found for the Group
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByGroupId(Id groupObjectId, Connection c)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a List of User objects that correspond to the users enrolled in a particular Group.
   * @param groupObjectId Group Pk1 id to load users
   * @param c the specified Connection to use
   * @param orderBySurname flag to order by surname
   * @return a list of Users enrolled in the Group
   * @throws KeyNotFoundException if no Users are found for the Group
   * @throws PersistenceException if there was a problem loading the User
   */
  public BbList<User> loadByGroupId(Id groupObjectId, Connection c, boolean orderBySurname)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a User given a batch uid.
   * @param batchUid Batch UID to search with.
   * @return the loaded User
   * @throws KeyNotFoundException if the User with the given batch uid doesn't exist
   * @throws PersistenceException if there was a problem loading the User
   */
  public User loadByBatchUid(String batchUid)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a User given a batch uid.
   * @param batchUid Batch UID to search with.
   * @param c the specified Connection to use
   * @return the loaded User
   * @throws KeyNotFoundException if the User with the given batch uid doesn't exist
   * @throws PersistenceException if there was a problem loading the User
   */
  public User loadByBatchUid(String batchUid, Connection c)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a User given a batch uid.
   * @param batchUid Batch UID to search with.
   * @param c Connection
   * @param allowSearch flag for searching with SQL wild cards
   * @return the loaded User
   * @throws KeyNotFoundException if the User with the given batch uid doesn't exist
   * @throws PersistenceException if there was a problem loading the User
   */
  public User loadByBatchUid(String batchUid, Connection c, boolean allowSearch)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of User objects that are currently associated with the Observer via an ObserverAssociation
   * @param observerId the Pk1 Id of the Observer
   * @return List of Users associated with the Observer. An empty BbList is returned if no associates are found.
   * @throws PersistenceException if there was a problem loading the Student Users
   */
  public BbList<User> loadObservedByObserverId(Id observerId)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a List of User objects that are currently associated with the Observer via an ObserverAssociation
   * @param observerId the Pk1 Id of the Observer
   * @param c optional Connection to use
   * @return List of Users associated with the Observer. An empty BbList is returned if no associates are found.
   * @throws PersistenceException if there was a problem loading the Student Users
   */
  public BbList<User> loadObservedByObserverId(Id observerId, Connection c)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a List of User objects that are currently associated with the Observer via an ObserverAssociation
   * @param observerId the Pk1 Id of the Observer
   * @param c optional Connection to use
   * @param ignoreRowStatus - flag to ignore user deleted row status
   * @return List of Users associated with the Observer. An empty BbList is returned if no associates are found.
   * @throws PersistenceException if there was a problem loading the Student Users
   */  
  public BbList<User> loadObservedByObserverId(Id observerId, Connection c, boolean ignoreRowStatus)
          throws KeyNotFoundException, PersistenceException;

  /**
   * Load a BbList of User objects that have been assigned the portal role with specified Id as their primary portal role.
   * @param portalRoleId Pk1 Id of a PortalRole
   * @throws KeyNotFoundException if no Users exist with this portal role as their primary portal role
   * @throws PersistenceException if there was a problem loading Users
   * @return BbList
   */
  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a BbList of User objects that have been assigned the portal role with specified Id as their primary portal role.
   * @param portalRoleId Pk1 Id of a PortalRole
   * @param c optional Connection
   * @throws KeyNotFoundException if no Users exist with this portal role as their primary portal role
   * @throws PersistenceException if there was a problem loading Users
   * @return BbList
   */
  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId, Connection c)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load a BbList of User objects that have been assigned the portal role with specified Id as their primary portal role.
   * @param portalRoleId Pk1 Id of a PortalRole
   * @param c optional Connection
   * @param ignoreRowStatus - flag to ignore user deleted row status
   * @throws KeyNotFoundException if no Users exist with this portal role as their primary portal role
   * @throws PersistenceException if there was a problem loading Users
   * @return BbList
   */
  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId, Connection c, boolean ignoreRowStatus)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of User objects that have been assigned the portal role with specified Id as one of their portal roles.
   * @param portalRoleId Pk1 Id of a PortalRole
   * @throws KeyNotFoundException if no Users exist with this portal role in their list of portal roles
   * @throws PersistenceException if there was a problem loading Users
   * @return List
   */
  public List<User> loadByPortalRoleId(Id portalRoleId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Load the user that is associated with this specified UserRole user.
   * @param userRoleId the id of the UserRole that is associated with the User you want to load.
   * @throws KeyNotFoundException if no User exists with this UserRole
   * @throws PersistenceException if there was a problem loading the User
   * @return blackboard.data.user.User
   */
  public User loadUserByUserRole(Id userRoleId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Load the user that is associated with this specified Course Membership.
   * @param courseMembershipId the id of the CourseMembership that is associated with the User you want to load.
   * @throws KeyNotFoundException if no User exists with this CourseMembership
   * @throws PersistenceException if there was a problem loading the User
   * @return the loaded User
   */
  public User loadUserByCourseMembership(Id courseMembershipId)
      throws KeyNotFoundException, PersistenceException;
    
  /**
   * Search users
   * @param userSearch UserSearch criteria object.
   * @return List of Users that match the search criteria in a sorted order.
   * @throws PersistenceException if there was an error during loading
   */
  public List<User> loadByUserSearch(UserSearch userSearch)
      throws PersistenceException;
  
  /**
   * Load in the User object for the "guest" user
   * @return the Guest User object
   * @throws KeyNotFoundException if the Guest User doesn't exist
   * @throws PersistenceException if there was an issue searching for the User
   */
  public User loadGuestUser() throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns a List of User objects associated with the basic/discrete attributes passed in via the SearchParameter argument.
   * @param map DbObjectMap to define how to map the User objects to the result set
   * @param searchParameter SearchParameter object containing the basic attributes that need to be filtered by
   * @return List of User objects that are returned; Empty list if nothing is matched.
   * @throws PersistenceException if any error was thrown during loading
   */
  public List<User> loadUsersForUserDirectory(DbObjectMap map, UserSearch.SearchParameter searchParameter)
      throws PersistenceException;

  /**
   * Returns a List of User objects associated with the basic/discrete attributes passed in via the SearchParameter argument.
   * @param map DbObjectMap to define how to map the User objects to the result set
   * @param searchParameter SearchParameter object containing the basic attributes that need to be filtered by
   * @param c optional Connection to use
   * @return List of User objects that are returned; Empty list if nothing is matched.
   * @throws PersistenceException if any error was thrown during loading
   */
  public List<User> loadUsersForUserDirectory(DbObjectMap map, UserSearch.SearchParameter searchParameter, Connection c)
      throws PersistenceException;

  /**
   * Static accessor for the registered UserDbLoader. It is looked up by TYPE on each call rather
   * than held in a field, so it always reflects whatever loader the persistence manager currently
   * has registered under that name.
   */
  public static final class Default
  {
    /**
     * Returns the loader registered under TYPE with the database persistence manager. The cast
     * fails with a ClassCastException if something other than a UserDbLoader is registered under
     * that name.
     */
    public static UserDbLoader getInstance()
    throws PersistenceException
    {
      // The database persistence manager is fetched fresh on every call, so callers should keep
      // the returned loader if they need it repeatedly rather than calling this in a tight loop.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // TYPE is the lookup key, so renaming the constant changes which registered loader is found
      // and breaks this lookup.
      return ((UserDbLoader) pm.getLoader(TYPE));
    }
  }
}
