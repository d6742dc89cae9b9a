package blackboard.platform.user;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.user.UserSearch;

import java.util.Calendar;
import java.util.List;

/**
 * User management services
 */
public interface UserManager
{
  /**
   * Maps each status to the integer stored in the user row status column; the integers are
   * persisted, so changing one breaks reads of existing rows.
   */
  enum UserRowStatus
  {
    enabled(0),

    softDelete(1),

    disabled(2),

    deletePending(3),

    copyPending(4);

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private int _rowStatusValue;

    UserRowStatus(int rowStatusValue)
    {
      _rowStatusValue = rowStatusValue;
    }

    public int getInt()
    {
      return _rowStatusValue;
    }

    /**
     * Reverse lookup from a stored row status integer, done by a linear scan over the five
     * constants. For example 2 gives disabled and 4 gives copyPending.
     */
    public static UserRowStatus getStatus (int rowStatusValue) throws IllegalArgumentException
    {
      for(UserRowStatus status: UserRowStatus.values()) {
          if(status.getInt() == rowStatusValue) {
              return status;
          }
      }

      // Any integer outside 0 to 4, such as 5 or -1, throws an IllegalArgumentException rather
      // than returning null.
      throw new IllegalArgumentException(String.format(
              "User row status enum with value of %s does not exist.", rowStatusValue));
    }
  }

  /**
   * Reports whether the given user is disabled.
   */
  boolean isUserDisabled(User user);

  /**
   * Reports whether the given user is deleted.
   */
  boolean isUserDeleted(User user);

  /**
   * Reports whether the given user may be removed.
   */
  boolean isUserRemovable(User user);

  /**
   * Returns the total number of users.
   */
  int getUsersCount();

  /**
   * Returns the number of available users, as distinct from the total count.
   */
  int getAvailableUsersCount();

  /**
   * Sets the available flag on every user in the list and returns the affected users. It throws
   * KeyNotFoundException for an id with no user, and ValidationException when a changed user fails
   * validation.
   */
  List<User> changeAvailability(List<Id> userIds, boolean available) throws PersistenceException, KeyNotFoundException, ValidationException;

  /**
   * Removes the users with the given ids and returns a list of users.
   */
  List<User> removeUsers(List<Id> userIds) throws PersistenceException;
  
  /* All user info search methods are grouped into following categories:
   * 1. Search based on user's own data.
   * 2. Search based on user's own enrolment
   * Each of following categories have 4 generic methods.
   * : a - Search with basic criteria
   * : b - Search with consider of availability & deletion status
   * : c - Search with basic criteria with sorting & paging
   * : d - Search with consider of availability & deletion status with sorting &amp; paging
   * Each of above method either returns list of User objects for the search criteria or returns 
   * the count of users found for the criteria.
   */
  
  /*
   * Search based on users own info   
   */

  /**
   * Searches on users directly retrieving sub set of attributes asked for greatest performance
   * <p>
   * Returns all disabled and soft deleted users
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @return List of User objects
   * @throws PersistenceException
   */
  List<User> loadByUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator operator,
      String value) 
      throws PersistenceException;

  /**
   * Searches on users directly retrieving sub set of attributes asked for greatest performance
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param includeDisabled
   * @param includeSoftDeleted
   * @return List of User objects
   * @throws PersistenceException
   */
  List<User> loadByUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator operator, 
      String value, boolean includeDisabled, boolean includeSoftDeleted) 
      throws PersistenceException;
  
  /**
   * Searches on users directly retrieving sub set of attributes asked for greatest performance
   * <p>
   * Returns all disabled and soft deleted users
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param startRow
   * @param rowCount
   * @param sortColumn
   * @param sortDir
   * @return List of User objects
   * @throws PersistenceException
   */
  List<User> loadByUserInfoSearch( UserSearch.SearchKey searchKey, SearchOperator operator, 
      String value, int startRow, int rowCount, String sortColumn, String sortDir) 
      throws PersistenceException;

  /**
   * Searches on users directly retrieving sub set of attributes asked for greatest performance
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param includeDisabled
   * @param includeSoftDeleted
   * @param startRow
   * @param rowCount
   * @param sortColumn
   * @param sortDir
   * @return List of User objects
   * @throws PersistenceException
   */
  List<User> loadByUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator operator, 
      String value, boolean includeDisabled, boolean includeSoftDeleted, int startRow, 
      int rowCount, String sortColumn, String sortDir) 
      throws PersistenceException;
  
  /**
   * Gets the count of users which meets the search criteria for 
   * <p>
   * Searches on users directly retrieving sub set of attributes asked for greatest performance
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param includeDisabled
   * @param includeSoftDeleted
   * @return count of Users 
   * @throws PersistenceException
   */
  int loadUserCountByUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator operator, 
      String value, boolean includeDisabled, boolean includeSoftDeleted) 
  throws PersistenceException;
  
  /*
   * Search based on users' enrollment's own info   
   */
    
  /**
   * Enrolment search points to user enrolment table instead of on user itself
   * this should be used when you want to optimize a bit better. 
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param includeDisabled
   * @param includeSoftDeleted
   * @return List of User objects
   * @throws PersistenceException
   */  
  List<User> loadByEnrollUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator operator, String value, 
      boolean includeDisabled, boolean includeSoftDeleted) 
      throws PersistenceException;

  /**
   * Enrolment search points to user enrolment table instead of on user itself
   * this should be used when you want to optimize a bit better. 
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param includeDisabled
   * @param includeSoftDeleted
   * @param startRow
   * @param rowCount
   * @param sortColumn
   * @param sortDir
   * @return List of User objects
   * @throws PersistenceException
   */  
  List<User> loadByEnrollUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator operator, String value, 
      boolean includeDisabled, boolean includeSoftDeleted, int startRow, int rowCount, 
      String sortColumn, String sortDir) throws PersistenceException;
  
  /**
   * Gets the count of users which meets the search criteria for enrollment
   * <p>
   * Enrolment search points to user enrolment table instead of on user itself
   * this should be used when you want to optimize a bit better. 
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param includeDisabled
   * @param includeSoftDeleted
   * @return count of Users 
   * @throws PersistenceException
   */
  int loadUserCountByEnrollSearch( UserSearch.SearchKey searchKey, SearchOperator operator, 
      String value, boolean includeDisabled, boolean includeSoftDeleted) 
      throws PersistenceException;
  
  /**
   * User last access search points to user activity table
   * this should be used when you want to optimize a bit better. 
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param lastAccessTo
   * @param includeDisabled
   * @param includeSoftDeleted
   * @return List of User objects
   * @throws PersistenceException
   */
  List<User> loadByLastAccessSearch(UserSearch.SearchKey searchKey, SearchOperator operator, 
      String value, String lastAccessTo, boolean includeDisabled, 
      boolean includeSoftDeleted) 
      throws PersistenceException;
  
  /**
   * User last access search points to user activity table
   * this should be used when you want to optimize a bit better. 
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param lastAccessTo
   * @param includeDisabled
   * @param includeSoftDeleted
   * @param startRow
   * @param rowCount
   * @param sortColumn
   * @param sortDir
   * @return List of User objects
   * @throws PersistenceException
   */
  List<User> loadByLastAccessSearch(UserSearch.SearchKey searchKey, SearchOperator operator, 
      String value, String lastAccessTo, boolean includeDisabled, boolean includeSoftDeleted, 
      int startRow, int rowCount, String sortColumn, String sortDir) 
      throws PersistenceException;
  
  /**
   * Gets count of users which meets the search criteria for last access
   * <p>
   * User last access search points to user activity table
   * this should be used when you want to optimize a bit better. 
   * 
   * @param searchKey
   * @param operator
   * @param value
   * @param lastAccessTo
   * @param includeDisabled
   * @param includeSoftDeleted
   * @return count of Users 
   * @throws PersistenceException
   */
  int loadUserCountByLastAccessSearch( UserSearch.SearchKey searchKey, SearchOperator operator, 
      String value, String lastAccessTo, boolean includeDisabled, boolean includeSoftDeleted) 
      throws PersistenceException;  

  /**
   * Search users by system roles.
   * 
   * @param systemRoles
   *          the system roles.
   * @param includeDisabled
   *          whether to include disabled users.
   * @param includeSoftDeleted
   *          whether to include soft-deleted users.
   * @return {@link List} of {@link User}.
   * @throws PersistenceException
   */
  List<User> loadBySystemRoleSearch( String[] systemRoles, boolean includeDisabled,
      boolean includeSoftDeleted ) throws PersistenceException;

  /**
   * Search users by system roles.
   * 
   * @param systemRoles
   *          the system roles.
   * @param includeDisabled
   *          whether to include disabled users.
   * @param includeSoftDeleted
   *          whether to include soft-deleted users.
   * @param idxStart
   *          starting index
   * @param nthResult
   *          number of results to return
   * @param sortKey
   *          sort key
   * @param sortDir
   *          sorting direction
   * @return {@link List} of {@link User}.
   * @throws PersistenceException
   */
  List<User> loadBySystemRoleSearch( String[] systemRoles, boolean includeDisabled,
      boolean includeSoftDeleted, int idxStart, int nthResult, String sortKey, String sortDir ) throws PersistenceException;
  
  /**
   * Gets count of users by system roles.
   * 
   * @param systemRoles
   *          the system roles.
   * @param includeDisabled
   *          whether to include disabled users.
   * @param includeSoftDeleted
   *          whether to include soft-deleted users.
   * @return count of users.
   * @throws PersistenceException
   */
  int loadUserCountBySystemRoleSearch( String[] systemRoles, boolean includeDisabled,
      boolean includeSoftDeleted ) throws PersistenceException;

  /**
   * Search users by enrollment search.
   * 
   * @param enrollType type {@link SearchOperator}
   * @param id the id of the object in the tab
   * @param tab the tab flag
   * @return List of {@link User}
   * @throws PersistenceException
   */
  List<User> loadByEnrollmentSearch(SearchOperator enrollType, String id, Boolean tab)
      throws PersistenceException;

  /**
   * Search users by enrollment search.
   * <p>
   * This is better than standard load search for similar reason as enroll search.
   * 
   * @param enrollType
   *          type of enrollment, operator type
   * @param id
   *          id of the object in the tab
   * @param tab
   *          the tab flag
   * @param includeDisabled
   *          whether to include disabled users.
   * @param includeDeleted
   *          whether to include soft-deleted users.
   * @param idxStart
   *          starting index
   * @param nthResult
   *          number of results to return
   * @param sortKey
   *          sort key
   * @param sortDir
   *          sorting direction
   * @return List of {@link User}
   * @throws PersistenceException
   */
  List<User> loadByEnrollmentSearch(SearchOperator enrollType, String id, Boolean tab,
      boolean includeDisabled, boolean includeDeleted, int idxStart, int nthResult, String sortKey, String sortDir)
      throws PersistenceException;

  /**
   * Search users by enrollment search.
   * <p>
   * This is better than standard load search for similar reason as enroll search.
   * 
   * @param enrollType
   *          type of enrollment, operator type
   * @param id
   *          id of the object in the tab
   * @param tab
   *          the tab flag
   * @param includeDisabled
   *          whether to include disabled users.
   * @param includeSoftDeleted
   *          whether to include soft-deleted users.
   * @return List of {@link User}
   * @throws PersistenceException
   */
  List<User> loadByEnrollmentSearch(SearchOperator enrollType, String id, Boolean tab,
      boolean includeDisabled, boolean includeSoftDeleted) 
      throws PersistenceException;
  
  /**
   * Search users by enrollment search.
   * 
   * @param enrollType type {@link SearchOperator}
   * @param id the id of the object in the tab
   * @param tab the tab flag
   * @param idxStart start index
   * @param nthResult number of results
   * @param sortKey sort key
   * @param sortDir sort direction
   * @return List of {@link User}
   * @throws PersistenceException
   */
  List<User> loadByEnrollmentSearch(SearchOperator enrollType, String id, Boolean tab,
      int idxStart, int nthResult, String sortKey, String sortDir) 
      throws PersistenceException;

  /**
   * Gets count of users by enrollment search.
   * <p>
   * This is better than standard load search for similar reason as enroll search.
   * 
   * @param enrollType
   *          type of enrollment, operator type
   * @param id
   *          id of the object in the tab
   * @param tab
   *          the tab flag
   * @param includeDisabled
   *          whether to include disabled users.
   * @param includeDeleted
   *          whether to include soft-deleted users.
   * @return count of users.
   * @throws PersistenceException
   */
  int loadUserCountByEnrollmentSearch(SearchOperator enrollType, String id, Boolean tab,
      boolean includeDisabled, boolean includeDeleted)
      throws PersistenceException;

  /**
   * Search users by login date.
   * 
   * @param searchOperator
   *          search operator
   * @param lastLogin
   *          the login date.
   * @param includeDisabled
   *          whether to include disabled users.
   * @param includeSoftDeleted
   *          whether to include soft-deleted users.
   * @return {@link List} of {@link User}.
   * @throws PersistenceException
   */
  List<User> loadByLoginDateSearch( SearchOperator searchOperator, Calendar lastLogin,
      boolean includeDisabled, boolean includeSoftDeleted ) throws PersistenceException;

  /**
   * Search users by login date.
   * 
   * @param searchOperator
   *          search operator
   * @param lastLogin
   *          the login date.
   * @param includeDisabled
   *          whether to include disabled users.
   * @param includeSoftDeleted
   *          whether to include soft-deleted users.
   * @param idxStart
   *          starting index
   * @param nthResult
   *          number of results to return
   * @param sortKey
   *          sort key
   * @param sortDir
   *          sorting direction
   * @return List of {@link User}
   * @throws PersistenceException
   */
  List<User> loadByLoginDateSearch( SearchOperator searchOperator, Calendar lastLogin,
      boolean includeDisabled, boolean includeSoftDeleted, int idxStart, int nthResult,
      String sortKey, String sortDir ) throws PersistenceException;
  
  /**
   * Gets the count of users by login date.
   * 
   * @param searchOperator
   *          search operator
   * @param lastLogin
   *          the login date.
   * @param includeDisabled
   *          whether to include disabled users.
   * @param includeSoftDeleted
   *          whether to include soft-deleted users.
   * @return count of users
   * @throws PersistenceException
   */
  int loadUserCountByLoginDateSearch( SearchOperator searchOperator, Calendar lastLogin,
      boolean includeDisabled, boolean includeSoftDeleted ) throws PersistenceException;

  
  /**
   * This is a different version of load by search. With this method, 
   * the returned user objects only hold first, last and user name attributes. 
   *  
   * @param searchKey the search key
   * @param op the search operator
   * @param value the search value
   * @return List of user objects. If no object found, empty list is returned.
   * @throws PersistenceException
   */
  List<User> loadByPublicUserInfoSearch(UserSearch.SearchKey searchKey,
      SearchOperator op, String value) throws PersistenceException;

  /**
   * This is a different version of load by search. With this method, 
   * the returned user objects only hold first, last and user name attributes. 
   *  
   * @param searchKey the search key
   * @param op the search operator
   * @param value the search value
   * @return in number of people found. 
   * @throws PersistenceException
   */
  int loadUserCountByPublicUserInfoSearch(UserSearch.SearchKey searchKey,
      SearchOperator op, String value) throws PersistenceException;
  
  /**
   * This is a different version of load by search. With this method, 
   * the returned user objects only hold first, last and user name attributes.
   *  
   * @param searchKey the search key
   * @param op the search operator
   * @param value the search value
   * @param idxStart start index
   * @param nthResult number of results
   * @param sortKey sort key
   * @param sortDir sort direction
   * @return List of user objects. If no object found, empty list is returned.
   * @throws PersistenceException
   */
  List<User> loadByPublicUserInfoSearch(UserSearch.SearchKey searchKey,
      SearchOperator op, String value, int idxStart, int nthResult, String sortKey, String sortDir)
      throws PersistenceException;

  /**
   * Load the list of users associated with portal role.
   * 
   * @param portalRoleId the role id.
   * @return {@link List} of {@link User}. Never <code>null</code> will be returned.
   * @throws {@link PersistenceException} if a general data access error occurred.
   */
  List<User> loadUsersByPortalRole(Id portalRoleId) throws PersistenceException;

  /**
   * Load the user object for the specified UserRole id.
   * 
   * @param id {@link Id} of the user role.
   * @return {@link User}, null if not found.
   * @throws PersistenceException
   */
  User loadUserByUserRole(Id id) throws PersistenceException;
  
  /**
   * Saves the user together with the given system and portal roles.
   * @param user
   * @param systemRoleKeys
   * @param portalRoleKeys
   * @param useManualPassword
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  Id saveUser(User user, String[] systemRoleKeys, String[] portalRoleKeys, boolean useManualPassword) throws PersistenceException, ValidationException;
}
