/*
 * Implements the user management service by turning status checks, counts, bulk changes and
 * searches into calls on the persistence layer. Status checks read the row status attribute of a
 * loaded User, and counts run SQL through the database persistence manager. Bulk availability and
 * delete operations load each id, check an entitlement, then persist the user or collect it. Most
 * searches follow one pattern: a SearchHelper factory builds a UserSearch, the same flags are set
 * on it, and then either UserDbLoader runs it or getTotalCount reads its size. saveUser resolves
 * the primary roles, persists the user, replaces secondary portal roles, flushes the role cache
 * and saves secondary system roles in the default domain, in that order.
 */
package blackboard.platform.user.impl;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchHelper;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.impl.UserPortalRoleCache;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.UserRoleDbLoader;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.persist.user.UserSearch;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.user.UserManager;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @see blackboard.platform.user.UserManager
 *
 */
public class UserManagerImpl implements UserManager
  {

  //  This array contains the subset of user information fields that may be shared freely.
  private static final FilteredDbObjectMap PublicUserFieldsMap = new FilteredDbObjectMap(UserDbMap.MAP, new String[]
      { "id", "IsInfoPublic", "IsAvailable", "RowStatus", "FamilyName", "GivenName", "UserName", "ShowEmailInfo",
          "Email", "ShowAddressInfo", "Street1", "Street2", "City", "State", "ZipCode", "Country", "ShowWorkInfo",
          "Company", "JobTitle", "BusinessPhone1", "BusinessFax", "ShowAddContactInfo", "HomePhone1", "MobilePhone",
          "WebPage", });

  /**
   * @return true if disabled, false otherwise
   */
  @Override
  public boolean isUserDisabled(User user)
    {
    // The raw RowStatus integer is mapped to a UserRowStatus value, and only the disabled value
    // yields true, so a user pending deletion or soft-deleted returns false here.
    Integer rowStatus = user.getBbAttributes().getInteger("RowStatus");
    return UserRowStatus.getStatus(rowStatus) == UserRowStatus.disabled;
    }

  /**
   * Both deletion states count as deleted: a status that maps to deletePending or softDelete
   * returns true, and any other status, disabled included, returns false.
   */
  @Override
  public boolean isUserDeleted(User user)
    {
    Integer rowStatus = user.getBbAttributes().getInteger("RowStatus");
    UserRowStatus us = UserRowStatus.getStatus(rowStatus);
    return us == UserRowStatus.deletePending || us == UserRowStatus.softDelete;
    }

  /**
   * Decides by user name alone, against two reserved accounts and the user of the current request
   * context. For example, when the context user is named u1, removing u1 returns false, removing
   * administrator or guest returns false, and removing any other name returns true. The context
   * must hold a user, because its name is read whenever the target is not one of the reserved
   * accounts.
   */
  @Override
  public boolean isUserRemovable(User user)
    {
    ContextManager cm = ContextManagerFactory.getInstance();
    Context context = cm.getContext();

    // These users cannot be removed
    if (user.getUserName().equals("administrator") || user.getUserName().equals("guest"))
      {
      return false;
      }
    // user cannot remove themselves
    else if (context.getUser().getUserName().equals(user.getUserName()))
      {
      return false;
      }
    return true;
    }

  /**
   * Counts users whose row_status column is 0 with a single SQL COUNT run through an anonymous
   * SelectQuery, whose processRow adds the one integer of each row to the results.
   */
  @Override
  public int getUsersCount()
    {
    try
      {
      SelectQuery query = new SelectQuery()
        {
        @Override
        protected void processRow(ResultSet rst) throws SQLException
          {
          addResult(rst.getInt(1));
          }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
          {
          return con.prepareStatement("SELECT COUNT(1) FROM users WHERE row_status = 0");
          }
        };
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);

      // SQL COUNT yields exactly one row even when nothing matches, so the first result is the
      // total, for example 0 on an empty table.
      List<Integer> list = query.getResults();

      return list.get(0).intValue();
      }
    catch (PersistenceException e)
      {
      // Persistence failures are rethrown unchecked, which keeps PersistenceException out of this
      // method's signature.
      throw new PersistenceRuntimeException(e);
      }
    }

  /**
   * Same as getUsersCount, but the SQL also requires available_ind = 'Y', so it counts users that
   * are both active by row status and marked available.
   */
  @Override
  public int getAvailableUsersCount()
    {
    try
      {
      SelectQuery query = new SelectQuery()
        {
        @Override
        protected void processRow(ResultSet rst) throws SQLException
          {
          addResult(rst.getInt(1));
          }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
          {
          return con.prepareStatement("SELECT COUNT(1) FROM users WHERE available_ind = 'Y' AND row_status = 0");
          }
        };
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);

      List<Integer> list = query.getResults();

      return list.get(0).intValue();
      }
    catch (PersistenceException e)
      {
      throw new PersistenceRuntimeException(e);
      }
    }

  /**
   * Change the availability status for the users in the given list.
   */
  @Override
  public List<User> changeAvailability(List<Id> userlist, boolean isAvailable) throws PersistenceException,
      KeyNotFoundException, ValidationException
    {

    List<User> unmodifiedUsers = new ArrayList<User>();
    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    UserDbPersister userPersister = UserDbPersister.Default.getInstance();
    // One Entitlement object is built before the loop and reused for every id in the list.
    Entitlement entitlement = new Entitlement("system.user.availability.MODIFY");
    // Ids are handled in list order; if loadById throws for one, the loop stops and users already
    // changed stay persisted, as nothing here undoes them.
    for (Id userIdToChange : userlist)
      {
      User user = userLoader.loadById(userIdToChange);
      // The entitlement check is passed the loaded user. Users that pass get the new flag and are
      // persisted one at a time, while users that fail are collected unchanged and returned, so an
      // empty result means every listed user was updated.
      if (SecurityUtil.userHasEntitlement(entitlement, user))
        {
        user.setIsAvailable(isAvailable);
        userPersister.persist(user);
        }
      else
        {
        unmodifiedUsers.add(user);
        }
      }
    return unmodifiedUsers;
    }

  /**
   * Deletes all the users in the given list
   *
   * @see blackboard.platform.user.UserManager#removeUsers(java.util.List)
   */
  @Override
  public List<User> removeUsers(List<Id> listToRemove) throws PersistenceException
    {
    // An empty input list returns an empty result without loading anything.
    List<User> unremovedUsers = new ArrayList<User>();
    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    UserDbPersister userPersister = UserDbPersister.Default.getInstance();

    for (Id userIdToDelete : listToRemove)
      {
      User user = userLoader.loadById(userIdToDelete);

      // A new Entitlement is built on each pass here, unlike in changeAvailability, and users that
      // pass it go through isUserRemovable before deleteById runs, so administrator, guest and the
      // context user are not deleted.
      if (SecurityUtil.userHasEntitlement(new Entitlement("system.user.DELETE"), user))
        {
        if (isUserRemovable(user))
          {
          userPersister.deleteById(userIdToDelete);
          }
        }
      else
        {
        unremovedUsers.add(user);
        }
      }
    return unremovedUsers;
    }

  /**
   * Find all users whose name matched the given search term and operator.
   *
   * @param searchKey - The field to search using the given searchString.
   * @param searchOp - The database operator to use with the given searchString.
   * @param searchText - The search term to use in the search.
   * @return a List<User> of users whose name matched the given search term and operator.
   */
  @Override
  public List<User> loadByUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp, String searchText)
      throws PersistenceException
    {
    // Defaults to checking system role entitlements and including disabled users, then delegates
    // to the five-argument overload.
    return loadByUserInfoSearch(searchKey, searchOp, searchText, true, false);
    }

  @Override
  public List<User> loadByUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp, String searchText,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled) throws PersistenceException
    {
    UserSearch userSearch = SearchHelper.getNameSearch(searchKey, searchOp, searchText);
    // Enrollment mode is switched off here; the enrollment variants below differ only in setting
    // it to true.
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);

    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  /**
   * Find all users whose name matched the given search term and operator.
   *
   * @param searchKey - The field to search using the given searchString.
   * @param searchOp - The database operator to use with the given searchString.
   * @param searchText - The search term to use in the search.
   * @return a List<User> of users whose name matched the given search term and operator.
   */
  @Override
  public List<User> loadByUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp, String searchText,
      int currentPage, int pageSize, String sortCol, String sortDir) throws PersistenceException
    {
    // Uses the same defaults as the unpaged overload, true for the entitlement check and false for
    // enabled-only, and passes the paging and sort arguments on.
    return loadByUserInfoSearch(searchKey, searchOp, searchText, true, false, currentPage, pageSize, sortCol, sortDir);
    }

  @Override
  public List<User> loadByUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp, String searchText,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled, int currentPage, int pageSize, String sortCol,
      String sortDir) throws PersistenceException
    {
    // Paging and sort arguments go to SearchHelper unchanged; this class does no range check on
    // currentPage or pageSize.
    UserSearch userSearch = SearchHelper.getNameSearch(searchKey, searchOp, searchText, currentPage, pageSize, sortCol,
        sortDir);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  /**
   * Builds the same unpaged search as loadByUserInfoSearch but reads getTotalCount instead of
   * loading users, so a caller paging through the paged overload can pass the same flags here to
   * get the total.
   */
  @Override
  public int loadUserCountByUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp, String searchText,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled)
    {
    UserSearch userSearch = SearchHelper.getNameSearch(searchKey, searchOp, searchText);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return userSearch.getTotalCount();
    }

  /**
   * Identical to the non-enrollment name search except that setEnrollSearch is true.
   */
  @Override
  public List<User> loadByEnrollUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp,
      String searchText, boolean checkSysRoleEntitlement, boolean onlyShowEnabled) throws PersistenceException
    {
    UserSearch userSearch = SearchHelper.getNameSearch(searchKey, searchOp, searchText);
    userSearch.setEnrollSearch(true);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  /**
   * Paged form of the enrollment name search; the flags are set the same way after SearchHelper
   * applies the paging.
   */
  @Override
  public List<User> loadByEnrollUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp,
      String searchText, boolean checkSysRoleEntitlement, boolean onlyShowEnabled, int currentPage, int pageSize,
      String sortCol, String sortDir) throws PersistenceException
    {
    UserSearch userSearch = SearchHelper.getNameSearch(searchKey, searchOp, searchText, currentPage, pageSize, sortCol,
        sortDir);
    userSearch.setEnrollSearch(true);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  /**
   * Counts with the same enrollment flag as loadByEnrollUserInfoSearch, so the total lines up with
   * that search when the other flags match.
   */
  @Override
  public int loadUserCountByEnrollSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp, String searchText,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled)
    {
    UserSearch userSearch = SearchHelper.getNameSearch(searchKey, searchOp, searchText);
    userSearch.setEnrollSearch(true);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return userSearch.getTotalCount();
    }

  /**
   * Returns publicly shared information for users matching a given search term and operator.
   *
   */
  @Override
  public List<User> loadByPublicUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp,
      String searchText) throws PersistenceException
    {
    // This unpaged form builds no UserSearch: it passes PublicUserFieldsMap and a single
    // SearchParameter to loadUsersForUserDirectory, so none of the flags from
    // getPublicUserInfoSearch are set here, and the column limit comes from the map.
    UserSearch.SearchParameter searchParam = new UserSearch.SearchParameter(searchKey, searchText, searchOp);
    return UserDbLoader.Default.getInstance().loadUsersForUserDirectory(PublicUserFieldsMap, searchParam);
    }

  /**
   * Returns publicly shared information for users matching a given search term and operator.
   */
  @Override
  public List<User> loadByPublicUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp,
      String searchText, int currentPage, int pageSize, String sortCol, String sortDir) throws PersistenceException
    {
    // The paged form goes through getPublicUserInfoSearch with usePaging true, so results carry
    // only the columns listed in PublicUserFieldsMap.
    UserSearch userSearch = getPublicUserInfoSearch(searchKey, searchOp, searchText, true, currentPage, pageSize,
        sortCol, sortDir);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  @Override
  public int loadUserCountByPublicUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp,
      String searchText)
    {
    // usePaging is false, so the zero page values and null sort arguments never reach
    // SearchHelper; they only fill the parameter list.
    UserSearch userSearch = getPublicUserInfoSearch(searchKey, searchOp, searchText, false, 0, 0, null, null);
    return userSearch.getTotalCount();
    }

  /**
   * Returns the UserSearch object for the parameters provided for users filtered using the public info filter
   */
  private UserSearch getPublicUserInfoSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp,
      String searchText, boolean usePaging, int currentPage, int pageSize, String sortCol, String sortDir)
    {
    UserSearch userSearch;
    // Chooses between the paged and unpaged SearchHelper factories; both results then get the same
    // overrides below.
    if (usePaging)
      {
      userSearch = SearchHelper.getNameSearch(searchKey, searchOp, searchText, currentPage, pageSize, sortCol, sortDir);
      }
    else
      {
      userSearch = SearchHelper.getNameSearch(searchKey, searchOp, searchText);
      }
    // Narrows the loaded columns to the names in PublicUserFieldsMap, such as names, email,
    // address and work fields, in place of the full user map.
    userSearch.overrideFieldsMap(PublicUserFieldsMap);
    userSearch.setEnrollSearch(false);
    // These flags are fixed, not supplied by the caller: no system role entitlement filter,
    // enabled users only, and public information only.
    userSearch.setCheckSysRoleEntitlement(false);
    userSearch.setOnlyShowEnabled(true);
    // Only return public info
    userSearch.setPublicInfoOnly(true);
    return userSearch;
    }

  /**
   * Returns users according to the given search term and time parameter.
   *
   * @param searchKey - The field to search using the given searchString.
   * @param searchOp - The database operator to use with the given searchString.
   * @param searchText - The search term to use in the search.
   * @param checkSysRoleEntitlement - limits the returned list to only those users which the current user has proper
   *          entitlements for
   * @param onlyShowEnabled - removes disabled and/or deleted users
   * @return a List<User> of users whose name matched the given search term and operator.
   */
  @Override
  public List<User> loadByLastAccessSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp, String searchText,
      String activityCount, boolean checkSysRoleEntitlement, boolean onlyShowEnabled) throws PersistenceException
    {
    // activityCount is passed to SearchHelper as the raw string; unlike count in the enrollment
    // searches, this class does not parse it.
    UserSearch userSearch = SearchHelper.getLastAccessSearch(searchKey, searchOp, searchText, activityCount);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);

    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  @Override
  public List<User> loadByLastAccessSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp, String searchText,
      String activityCount, boolean checkSysRoleEntitlement, boolean onlyShowEnabled, int currentPage, int pageSize,
      String sortCol, String sortDir) throws PersistenceException
    {
    // Paged form of the last-access search, with the same flags as the unpaged one.
    UserSearch userSearch = SearchHelper.getLastAccessSearch(searchKey, searchOp, searchText, activityCount,
        currentPage, pageSize, sortCol, sortDir);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);

    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  @Override
  public int loadUserCountByLastAccessSearch(UserSearch.SearchKey searchKey, SearchOperator searchOp,
      String searchText, String activityCount, boolean checkSysRoleEntitlement, boolean onlyShowEnabled)
    {
    // Counts the same last-access search without paging, reading getTotalCount instead of loading.
    UserSearch userSearch = SearchHelper.getLastAccessSearch(searchKey, searchOp, searchText, activityCount);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return userSearch.getTotalCount();
    }

  /**
   * Returns users according to the given system roles.
   *
   * @param idArray - list of system roles to filter by.
   * @param checkSysRoleEntitlement - limits the returned list to only those users which the current user has proper
   *          entitlements for
   * @param onlyShowEnabled - removes disabled and/or deleted users
   */
  @Override
  public List<User> loadBySystemRoleSearch(String[] idArray, boolean checkSysRoleEntitlement, boolean onlyShowEnabled)
      throws PersistenceException
    {
    // The array is copied into a List because getRoleSearch takes a List; a null array throws
    // NullPointerException in the for-each, and an empty one gives an empty list, which is passed
    // on as it is.
    List<String> idList = new ArrayList<String>();
    for (String id : idArray)
      idList.add(id);
    UserSearch userSearch = SearchHelper.getRoleSearch(idList);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);

    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  @Override
  public List<User> loadBySystemRoleSearch(String[] idArray, boolean checkSysRoleEntitlement, boolean onlyShowEnabled,
      int currentPage, int pageSize, String sortCol, String sortDir) throws PersistenceException
    {
    List<String> idList = new ArrayList<String>();
    for (String id : idArray)
      idList.add(id);
    // Same copy as the unpaged form, with paging and sort handed to getRoleSearch.
    UserSearch userSearch = SearchHelper.getRoleSearch(idList, currentPage, pageSize, sortCol, sortDir);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);

    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  @Override
  public int loadUserCountBySystemRoleSearch(String[] idArray, boolean checkSysRoleEntitlement, boolean onlyShowEnabled)
    {
    // Same copy and flags as loadBySystemRoleSearch, with getTotalCount in place of loading.
    List<String> idList = new ArrayList<String>();
    for (String id : idArray)
      idList.add(id);
    UserSearch userSearch = SearchHelper.getRoleSearch(idList);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return userSearch.getTotalCount();
    }

  /**
   * Returns users according to the given number of enrollments.
   */
  @Override
  public List<User> loadByEnrollmentSearch(SearchOperator searchOp, String count, Boolean isCourse)
      throws PersistenceException
    {
    // Defaults: entitlement check on and enabled-only off, as in the name search overloads.
    return loadByEnrollmentSearch(searchOp, count, isCourse, true, false);
    }

  @Override
  public List<User> loadByEnrollmentSearch(SearchOperator searchOp, String count, Boolean isCourse,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled) throws PersistenceException
    {
    // count arrives as text: if StringUtil.notEmpty rejects it, iCount stays 0, otherwise it is
    // parsed, so "5" becomes 5, and a non-numeric value such as "five" throws
    // NumberFormatException before any search is built.
    int iCount = 0;
    if (StringUtil.notEmpty(count))
      {
      iCount = Integer.parseInt(count);
      }
    // isCourse is a Boolean object and is passed on as it is, so a null value reaches SearchHelper
    // unchanged.
    UserSearch userSearch = SearchHelper.getEnrollmentSearch(iCount, searchOp, isCourse);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  @Override
  public List<User> loadByEnrollmentSearch(SearchOperator searchOp, String count, Boolean isCourse,
      int currentPage, int pageSize, String sortCol, String sortDir) throws PersistenceException
    {
    // Paged overload with the same defaults as the unpaged one: entitlement check on, enabled-only
    // off.
    return loadByEnrollmentSearch(searchOp, count, isCourse, true, false, currentPage, pageSize, sortCol,
        sortDir);
    }

  @Override
  public List<User> loadByEnrollmentSearch(SearchOperator searchOp, String count, Boolean isCourse,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled, int currentPage, int pageSize, String sortCol,
      String sortDir) throws PersistenceException
    {
    // count is parsed the same way as in the unpaged form: rejected text gives 0, and digits are
    // parsed.
    int iCount = 0;
    if (StringUtil.notEmpty(count))
      {
      iCount = Integer.parseInt(count);
      }
    UserSearch userSearch = SearchHelper.getEnrollmentSearch(iCount, searchOp, isCourse, currentPage, pageSize,
        sortCol, sortDir);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  @Override
  public int loadUserCountByEnrollmentSearch(SearchOperator searchOp, String count, Boolean isCourse,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled)
    {
    // Same parsing of count, so the total matches the enrollment search given the same text and
    // flags.
    int iCount = 0;
    if (StringUtil.notEmpty(count))
      {
      iCount = Integer.parseInt(count);
      }
    UserSearch userSearch = SearchHelper.getEnrollmentSearch(iCount, searchOp, isCourse);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return userSearch.getTotalCount();
    }

  @Override
  public List<User> loadByLoginDateSearch(SearchOperator searchOp, Calendar loginDate,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled) throws PersistenceException
    {
    // loginDate and the operator go to SearchHelper unchanged; this class does not inspect the
    // date.
    UserSearch userSearch = SearchHelper.getLoginDateSearch(searchOp, loginDate);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);

    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  @Override
  public List<User> loadByLoginDateSearch(SearchOperator searchOp, Calendar loginDate,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled, int currentPage, int pageSize, String sortCol,
      String sortDir) throws PersistenceException
    {
    // Paged form of the login date search, with the same flags.
    UserSearch userSearch = SearchHelper.getLoginDateSearch(searchOp, loginDate, currentPage, pageSize, sortCol,
        sortDir);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);

    return UserDbLoader.Default.getInstance().loadByUserSearch(userSearch);
    }

  @Override
  public int loadUserCountByLoginDateSearch(SearchOperator searchOp, Calendar loginDate,
      boolean checkSysRoleEntitlement, boolean onlyShowEnabled)
    {
    // Counts the login date search without paging.
    UserSearch userSearch = SearchHelper.getLoginDateSearch(searchOp, loginDate);
    userSearch.setEnrollSearch(false);
    userSearch.setCheckSysRoleEntitlement(checkSysRoleEntitlement);
    userSearch.setOnlyShowEnabled(onlyShowEnabled);
    return userSearch.getTotalCount();
    }

  /**
   * Return a List of all users that have the given portal role id
   *
   * @param portalRoleId
   * @return a List<User>
   * @throws PersistenceException
   */
  @Override
  public List<User> loadUsersByPortalRole(Id portalRoleId) throws PersistenceException
    {
    // Delegates straight to UserDbLoader; no entitlement or enabled-only flag is applied by this
    // class.
    return UserDbLoader.Default.getInstance().loadByPortalRoleId(portalRoleId);
    }

  /**
   * Return a User that has the given UserRole id
   *
   * @param userPortalRoleId
   * @return User
   * @throws PersistenceException
   */
  @Override
  public User loadUserByUserRole(Id userPortalRoleId) throws PersistenceException
    {
    // Delegates straight to UserDbLoader with the UserRole id.
    return UserDbLoader.Default.getInstance().loadUserByUserRole(userPortalRoleId);
    }

  /**
   * Returns false if any of the given system roles is Guest or Observer, true otherwise
   */
  private boolean validateIfRolesAllowed(String[] sysRoles)
    {
    // Each element is compared against the field names of GUEST and OBSERVER; calling equals on
    // the constant tolerates null elements. For example, an array holding some other role and then
    // the GUEST field name returns false at the second element, an array of one other role and a
    // null returns true, and an empty array returns true.
    for (String sysRole : sysRoles)
      {
      if (User.SystemRole.GUEST.toFieldName().equals(sysRole) || User.SystemRole.OBSERVER.toFieldName().equals(sysRole))
        {
        return false;
        }
      }
    return true;
    }

  @Override
  public Id saveUser(User user, String[] portalRoles, String[] systemRoles, boolean isInsert)
      throws PersistenceException, ValidationException
    {
    // Element 0 holds the primary portal role. Traced: a null array gives STUDENT; on insert, a
    // null first element gives STUDENT; on update, a null first element gives null, which skips
    // the portal role step below and keeps the user's current role; in every other case element 0
    // is used.
    String portalPrimaryRole = (portalRoles != null && (portalRoles[0] != null || !isInsert)) ? portalRoles[0]
        : "STUDENT";

    if (portalPrimaryRole != null)
      {
      try
        {
        // An unknown role id falls back to the default portal role instead of failing, so the
        // PortalRole object and its id are set together in both branches.
        PortalRole pRole = PortalRoleDbLoader.Default.getInstance().loadByRoleId(portalPrimaryRole);
        user.setPortalRole(pRole);
        user.setPortalRoleId(pRole.getId());
        }
      catch (KeyNotFoundException ke)
        {
        PortalRole pRole = PortalRoleDbLoader.Default.getInstance().loadDefault();
        user.setPortalRole(pRole);
        user.setPortalRoleId(pRole.getId());
        }
      }

    // Element 0 of systemRoles is the primary system role; a null array, or a first element that
    // StringUtil.isEmpty accepts, gives SystemRole.DEFAULT.
    User.SystemRole primarySyRole = (systemRoles != null && !StringUtil.isEmpty(systemRoles[0]))
        ? User.SystemRole.fromFieldName(systemRoles[0]) : User.SystemRole.DEFAULT;
    user.setSystemRole(primarySyRole);

    // The user is persisted before any secondary role is written, because the UserRole rows and
    // the cache flush below use user.getId().
    UserDbPersister.Default.getInstance().persist(user);

    // Replace the secondary portal roles when portal roles are given
    UserRoleDbPersister urPersister = UserRoleDbPersister.Default.getInstance();
    // Secondary portal roles change only when portalRoles is given; a null array leaves the
    // existing UserRole rows as they are.
    if (portalRoles != null)
      {
      if (!isInsert)
        {
        // On update every existing secondary role row of the user is deleted first, so afterwards
        // the rows match the array; on insert there is nothing to delete.
        List<UserRole> secondaryRoles = UserRoleDbLoader.Default.getInstance().loadByUserId(user.getId());
        for (UserRole sRole : secondaryRoles)
          {
          urPersister.deleteById(sRole.getId(), true);
          }
        }
      // Index 0 was the primary role, so secondaries start at 1 and null slots are skipped; for
      // example, on update ["A", null, "B"] ends with a single UserRole row, for B. loadByRoleId
      // has no fallback here, so an unknown secondary id throws after the user and earlier rows
      // have already been saved.
      for (int k = 1; k < portalRoles.length; k++)
        {
        String roleName = portalRoles[k];
        if (roleName != null)
          {
          PortalRole pr = PortalRoleDbLoader.Default.getInstance().loadByRoleId(roleName);
          UserRole ur = new UserRole();
          ur.setUserId(user.getId());
          ur.setPortalRoleId(pr.getId());
          urPersister.persist(ur);
          }
        }
      }
    // Runs on every save, even when no portal role changed, and drops this user's cached portal
    // roles entry.
    UserPortalRoleCache.getInstance().flushEntry(user.getId());

    // Persist secondary system roles in the default domain
    DomainManager domMgr = DomainManagerFactory.getInstance();
    // Secondary system roles are saved as a domain admin view on the default domain, keyed by its
    // external id and by this one user name.
    Domain defaultDomain = domMgr.getDefaultDomain();
    // If any entry, the primary included, is GUEST or OBSERVER, no secondary system roles are
    // saved at all; the primary system role set above still applies.
    if (systemRoles != null && validateIfRolesAllowed(systemRoles))
      {
      final List<String> szSecondarySysRoleValues = new ArrayList<String>();
      // Index 0 is skipped again and field names are converted to identifiers, so when only the
      // primary role is given, an empty array is passed.
      for (int k = 1; k < systemRoles.length; k++)
        {
        if (systemRoles[k] != null)
          {
          szSecondarySysRoleValues.add(User.SystemRole.fromFieldName(systemRoles[k]).getIdentifier());
          }
        }
      domMgr.saveDomainAdminView(defaultDomain.getId().toExternalString(), new String[]
        { user.getUserName() }, szSecondarySysRoleValues.toArray(new String[szSecondarySysRoleValues.size()]));
      }

    // Returns the user's id after saving, the same id the role rows above were linked to.
    return user.getId();
    }
  }
