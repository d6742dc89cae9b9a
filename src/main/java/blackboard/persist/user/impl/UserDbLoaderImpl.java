package blackboard.persist.user.impl;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.registry.Registry;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.course.impl.GroupDbMap;
import blackboard.persist.course.impl.GroupMembershipDbMap;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshallerWrapper;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.registry.UserRegistryEntryDbLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.persist.user.UserEmailView;
import blackboard.persist.user.UserSearch;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * DB loader for user
 */
public class UserDbLoaderImpl extends NewBaseDbLoader<User> implements UserDbLoaderEx
  {
  /**
   * Finds a user by row ID
   *
   * @param id The row ID of the user that should be found
   *
   * @return The found user
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final User loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
    return loadById(id, (Connection)null);
    }
    
  /**
   * Finds a user by row ID
   *
   * @param id The row ID of the user that should be found
   * @param con Database connection
   *
   * @return The found user
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final User loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
    return loadById(id, con, false);
    }

  /**
   * Finds a user by row ID
   *
   * @param id The row ID of the user that should be found
   * @param con Database connection
   * @param loadRestOfUser set to true to also load the user's portal role and registry
   *
   * @return The found user
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final User loadById(Id id, Connection con, boolean loadRestOfUser) 
    throws KeyNotFoundException, PersistenceException
    {
    return loadById(id, con, loadRestOfUser, UserDbMap.MAP);
    }  
  
  /**
   * Finds a user by row ID
   *
   * @param id The row ID of the user that should be found
   * @param con Database connection
   * @param loadRestOfUser set to true to also load the user's portal role and registry
   * @param map user dbmap
   *
   * @return The found user
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final User loadById(Id id, Connection con, boolean loadRestOfUser, DbObjectMap map) 
    throws KeyNotFoundException, PersistenceException
    {
    User u = null;

    // The cache holds only plain users built with the default map. A user with its registry and
    // portal role filled in, or one built with another map, would differ from what other callers
    // expect, so these cases always go to the database.
    boolean bUseCache = _userCache.isCacheable(_bbDatabase, con);
    bUseCache = bUseCache && (loadRestOfUser == false);
    bUseCache = bUseCache && (map == UserDbMap.MAP);

    // if the user caching propert is enabled,
    // then let's try get back a cached user
    if(bUseCache)
      {
      u = _userCache.getById(id);
      }

    // Reached when caching is off or the cache has no entry for this id.
    if(u == null)
      {
      SimpleSelectQuery query = new SimpleSelectQuery(map);
      query.addWhere("id", id);
      // Only rows with RowStatus 0 qualify. A row with any other status is handled as not found,
      // as if it were absent.
      query.addWhere("RowStatus", 0);
  
      // Fails with KeyNotFoundException when no row matches, so u is never null below.
      u = super.loadObject(query, con);
      if(loadRestOfUser)
        u = fillInTheRest(u, con);

      // Only plain default-map users reach the cache. Filled-in users and other-map users are
      // never stored, so cached entries stay uniform.
      if(bUseCache)
        _userCache.put(u);
      }
    return u;
    }

  /**
   * Finds a user by row ID, ignoring row status
   * 
   * @param id The row ID of the user that should be found
   *
   * @return The found user
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final User loadByIdIgnoreRowStatus(Id id) 
    throws KeyNotFoundException, PersistenceException
    {
    // There is no RowStatus filter and no cache lookup here. Rows of every status can be returned,
    // unlike loadById.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("id", id);

    return super.loadObject(query, null);
    }
    
  /**
   * Finds a list of user by Email Address, Family Name and Given Name
   *
   * @param emailAddress
   * @param familyName
   * @param givenName
   * @return <code>BbList</code> of users that should be found
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final BbList<User> loadByEmailAddressFamilyNameGivenName(String emailAddress, String familyName, String givenName)
      throws KeyNotFoundException, PersistenceException
  {    
    return loadByEmailAddressFamilyNameGivenName(emailAddress, familyName, givenName, null);
  }

  /**
   * Finds a list of user by Email Address, Family Name and Given Name
   *
   * @param emailAddress
   * @param familyName
   * @param givenName
   * @param con Database connection
   * @return <code>BbList</code> of users that should be found
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */  
  public final BbList<User> loadByEmailAddressFamilyNameGivenName(String emailAddress,
      String familyName, String givenName, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("Email", emailAddress);
    query.addWhere("FamilyName", familyName);
    query.addWhere("GivenName", givenName);
    query.addWhere("RowStatus", 0);
    
    return super.loadList(query, con);
  }
  
  /**
   * Finds a list of user by Student Id, Family Name and Given Name
   *
   * @param emailAddress
   * @param familyName
   * @param givenName
   * @param con Database connection
   * @return <code>BbList</code> of users that should be found
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final BbList<User> loadByStudentIdFamilyNameGivenName(String emailAddress,
      String familyName, String givenName, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("StudentId", emailAddress);
    query.addWhere("FamilyName", familyName);
    query.addWhere("GivenName", givenName);
    query.addWhere("RowStatus", 0);
    
    return super.loadList(query, con);
  }
  
  /**
   * Finds a list of user by Card Number, Family Name and Given Name
   *
   * @param cardNumber
   * @param familyName
   * @param givenName
   * @param con Database connection
   * @return <code>BbList</code> of users that should be found
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final BbList<User> loadByCardNumberFamilyNameGivenName(String cardNumber,
      String familyName, String givenName, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("CardNumber", cardNumber);
    query.addWhere("FamilyName", familyName);
    query.addWhere("GivenName", givenName);
    query.addWhere("RowStatus", 0);
    
    return super.loadList(query, con);
  }  

  /**
   * @see blackboard.persist.user.UserDbLoader#searchByUserName(java.lang.String)
   */
  public BbList<User> searchByUserName(String userName)
      throws KeyNotFoundException, PersistenceException
  {
      SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
      Criteria crit = query.getCriteria();
      CriterionBuilder critBuilder = crit.createBuilder();
      // The name is wrapped in wildcards on both sides, so it matches anywhere in the username.
      // For example, "ann" becomes "%ann%" and matches "joanne".
      crit.add(critBuilder.like("UserName", '%' + userName + '%', false));

      return super.loadList(query, null);    
  }
  
  /**
   * Finds a user by username
   *
   * @param userName The education system name of the user to be found
   *
   * @return The found user
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final User loadByUserName(String userName)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserName(userName, null);
  }
  
  /**
   * Finds a user by username
   *
   * @param userName The education system name of the user to be found
   * @param con Database connection
   *
   * @return The found user
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final User loadByUserName(String userName, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
    return loadByUserName(userName, con, false);
    }

  /**
   * Finds a user by username
   *
   * @param userName The education system name of the user to be found
   * @param con Database connection
   * @param loadRestOfUser set to true to also load the user's portal role and registry
   *
   * @return The found user
   *
   * @throws KeyNotFoundException If no row with a matching key can be found
   *  or the username is null
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public final User loadByUserName(String userName, Connection con, boolean loadRestOfUser)
    throws KeyNotFoundException, PersistenceException
    {
    User u = null;
    
    // A null name is rejected up front with a localized KeyNotFoundException. Without this, the
    // toLowerCase call below would throw a NullPointerException instead.
    if(userName == null)
      {
      String errMsg = BundleManagerFactory.getInstance().getBundle("platform").getString("user.err.null.username");
      throw new KeyNotFoundException(errMsg);
      }

    // The cache is used only for plain loads. Loads that also fill in the registry and role bypass
    // it, both on read and on write.
    boolean bUseCache = _userCache.isCacheable(_bbDatabase, con);
    bUseCache = bUseCache && (loadRestOfUser == false);

    // if the user caching propery is enabled,
    // then let's try to get back a cached user
    if(bUseCache)
      u = _userCache.getByUserName(userName);

    if(u == null)
      {
      SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
      // The name is lowercased before the database lookup, so the stored usernames are expected to
      // be lowercase.
      query.addWhere("UserName", userName.toLowerCase());
      query.addWhere("RowStatus", 0);
      u = super.loadObject(query, con);
      // Filling in happens after the load, so the cached copy below is only ever stored when no
      // filling was requested.
      if(loadRestOfUser)
        u = fillInTheRest(u, con);

      if(bUseCache)
        _userCache.put(u);
      }
    
    return u;
    }
 
  /**
   * Loads the users who are members of this course
   *
   * @param courseId Course ID for which to load the users
   *
   * @return List of the users who are members of this course
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException
    {
    return loadByCourseId(courseId, null);
    }

  /**
   * Loads the users who are members of this course
   *
   * @param courseId Course ID for which to load the users
   * @param con Database connection
   *
   * @return List of the users who are members of this course
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
    return loadByCourseId(courseId, con, false);
    }
    
  /**
   * Loads the users who are members of this course
   *
   * @param courseId Course ID for which to load the users
   * @param con Database connection
   * @param bLoadRemainingData whether or not to load all the remaining parts
   *   of a user (portal role, registry)
   *
   * @return List of the users who are members of this course
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadByCourseId(Id courseId, Connection con,
                                      boolean bLoadRemainingData)
    throws KeyNotFoundException, PersistenceException
    {
    // Users are joined to their course memberships. A user appears once for each membership row
    // that matches the criteria below.
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    query.setSingleObject(true);

    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP,
                  "cu", "UserId", "id", false);

    Criteria crit = query.getCriteria();
    CriterionBuilder cuBuilder = crit.createBuilder("cu");
    // Both the membership and the user must have RowStatus 0, so removed enrolments and removed
    // users are both left out.
    crit.add(cuBuilder.equal("CourseId", courseId));
    crit.add(cuBuilder.equal("RowStatus", Integer.valueOf(0)));

    CriterionBuilder uBuilder = crit.createBuilder("u");
    crit.add(uBuilder.equal("RowStatus", Integer.valueOf(0)));

    // Results are sorted by username in descending order.
    query.getOrderBy().descending("UserName");

    BbList<User> collect = super.loadList(query, con);

    // When set, every user in the list is filled in place and the same list is returned.
    if(bLoadRemainingData)
      return fillInTheRest(collect, con);

    return collect;
    }

  /**
   * Loads a list of available course user email views.
   *
   * @param courseId
   * @param excludeByReceiveEmail
   * @return List of the users who are members of this course
   */
  public List<UserEmailView> loadAvailableByCourseId(final Id courseId, final boolean excludeByReceiveEmail)
      throws KeyNotFoundException, PersistenceException
  {
    // This builds the same course join as loadByCourseId, but adds availability filters and
    // returns email views instead of users.
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    query.setSingleObject(true);

    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "UserId", "id",
        false);

    Criteria crit = query.getCriteria();
    CriterionBuilder cuBuilder = crit.createBuilder("cu");
    crit.add(cuBuilder.equal("CourseId", courseId));
    crit.add(cuBuilder.equal("RowStatus", Integer.valueOf(0)));
    // Only memberships marked available are kept.
    crit.add(cuBuilder.equal("IsAvailable", Boolean.valueOf(true)));
    // When true, only members who have opted in to receive email are kept. When false, the
    // ReceiveEmail flag is ignored.
    if(excludeByReceiveEmail)
      crit.add(cuBuilder.equal("ReceiveEmail", Boolean.valueOf(true)));

    CriterionBuilder uBuilder = crit.createBuilder("u");
    // The shared guest account is never an email recipient.
    crit.add(uBuilder.notEqual("UserName", GUEST_USERNAME));
    crit.add(uBuilder.equal("RowStatus", Integer.valueOf(0)));
    // Both the membership and the user account must be available and active.
    crit.add(uBuilder.equal("IsAvailable", Boolean.valueOf(true)));

    query.getOrderBy().descending("UserName");

    // Each row is unmarshalled as a User and then wrapped, so the list holds UserEmailView objects
    // rather than users.
    query.setUnmarshaller(new UserEmailViewUnmarshaller("u"));
    // This passes a null connection.
    return new QueryLoader<UserEmailView>().loadList(this, query, null);
  }

  /**
   * Loads a list of available email views of the observers of the course's members.
   *
   * @param courseId
   * @return List of the observers
   */
  public List<UserEmailView> loadAvailableObserversByCourseId(final Id courseId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    query.setSingleObject(true);

    // This chains the joins ou.ObserverId = u.id and cu.UserId = ou.UsersId. The loaded users are
    // the observers, and the course membership belongs to the user being observed.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, ObserverAssociationDbMap.MAP, "ou",
        "ObserverId", "id", false);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "UserId", "ou",
        "UsersId", false);

    Criteria crit = query.getCriteria();
    CriterionBuilder cuBuilder = crit.createBuilder("cu");
    // These membership filters apply to the observed member's enrolment, not to the observer.
    // Availability and guest checks on "u" apply to the observer.
    crit.add(cuBuilder.equal("CourseId", courseId));
    crit.add(cuBuilder.equal("RowStatus", Integer.valueOf(0)));
    crit.add(cuBuilder.equal("IsAvailable", Boolean.valueOf(true)));

    CriterionBuilder uBuilder = crit.createBuilder("u");
    crit.add(uBuilder.notEqual("UserName", GUEST_USERNAME));
    crit.add(uBuilder.equal("RowStatus", Integer.valueOf(0)));
    crit.add(uBuilder.equal("IsAvailable", Boolean.valueOf(true)));

    query.getOrderBy().descending("UserName");

    query.setUnmarshaller(new UserEmailViewUnmarshaller("u"));
    return new QueryLoader<UserEmailView>().loadList(this, query, null);
  }

  /**
   * Loads a list of available course user email views, according to the given role.
   *
   * @param courseId
   * @param role
   * @param excludeByReceiveEmail
   * @return List of the users who are members of this course
   */
  public List<UserEmailView> loadAvailableByCourseIdAndRole(final Id courseId,
      final CourseMembership.Role role, final boolean excludeByReceiveEmail)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    query.setSingleObject(true);

    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "UserId", "id",
        false);

    Criteria crit = query.getCriteria();
    CriterionBuilder cuBuilder = crit.createBuilder("cu");
    crit.add(cuBuilder.equal("CourseId", courseId));
    crit.add(cuBuilder.equal("RowStatus", Integer.valueOf(0)));
    crit.add(cuBuilder.equal("IsAvailable", Boolean.valueOf(true)));
    
    // Members are restricted to the given course role, matched by its identifier. The role must
    // not be null.
    crit.add(cuBuilder.equal("Role", role.getIdentifier()));

    // When true, only members who have opted in to receive email are kept.
    if(excludeByReceiveEmail)
      crit.add(cuBuilder.equal("ReceiveEmail", Boolean.valueOf(true)));


    CriterionBuilder uBuilder = crit.createBuilder("u");
    crit.add(uBuilder.notEqual("UserName", GUEST_USERNAME));
    crit.add(uBuilder.equal("RowStatus", Integer.valueOf(0)));
    crit.add(uBuilder.equal("IsAvailable", Boolean.valueOf(true)));

    query.getOrderBy().descending("UserName");

    query.setUnmarshaller(new UserEmailViewUnmarshaller("u"));
    return new QueryLoader<UserEmailView>().loadList(this, query, null);
  }
  
  /**
   * Loads the list of users who are members of this course and group
   *
   * @param groupId Group ID for which to load the users
   *
   * @return List of the users who are members of this group
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadByGroupId(Id groupId)
    throws KeyNotFoundException, PersistenceException
    {
    return loadByGroupId(groupId, null);
    }
  
  /**
   * Loads the list of users who are members of this course and group
   *
   * @param groupId Group ID for which to load the users
   * @param con Database connection
   *
   * @return List of the users who are members of this course and group
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadByGroupId(Id groupId, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
    return this.loadByGroupId(groupId, con, false);
    }
  
  /**
   * Loads the list of users who are members of this course and group
   *
   * @param groupId Group ID for which to load the users
   * @param con Database connection
   * @param bLoadRemainingData whether or not to load all the remaining parts
   *   of a user (portal role, registry)
   *
   * @return List of the users who are members of this course and group
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadByGroupId(Id groupId, Connection con, boolean bLoadRemainingData)
    throws KeyNotFoundException, PersistenceException
    {
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    query.setSingleObject(true);

    // The path is user to course membership to group membership. Group membership points at the
    // course membership, not directly at the user.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP,
                  "cu", "UserId", "id", false);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP,
                  "gu", "courseMembershipId", "cu", "id", false);

    Criteria crit = query.getCriteria();
    CriterionBuilder cuBuilder = crit.createBuilder("cu");
    // No course filter is applied. The group id alone selects the members, and only active
    // memberships and users are kept.
    crit.add(cuBuilder.equal("RowStatus", Integer.valueOf(0)));

    CriterionBuilder uBuilder = crit.createBuilder("u");
    crit.add(uBuilder.equal("RowStatus", Integer.valueOf(0)));
    
    CriterionBuilder guBuilder = crit.createBuilder("gu");
    crit.add(guBuilder.equal("groupId", groupId));

    // Results are sorted by username in descending order.
    query.getOrderBy().descending("UserName");
    
    BbList<User> collect = super.loadList(query, con);

    if(bLoadRemainingData)
      return fillInTheRest(collect, con);

    return collect;
    }

  /**
   * Loads a list of available user email views who are members of the given group.
   *
   * @param groupId
   * @param excludeByReceiveEmail
   * @return List of the users who are members of this course and group
   */
  public List<UserEmailView> loadAvailableForEmailByGroupId(final Id groupId,
      final boolean excludeByReceiveEmail) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    query.setSingleObject(true);

    // This uses the same join chain as loadByGroupId, plus the group itself so that its
    // availability can be checked.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "UserId", "id",
        false);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP, "gu",
        "courseMembershipId", "cu", "id", false);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupDbMap.MAP, "g", "id", "gu", "groupId", false);

    Criteria crit = query.getCriteria();
    CriterionBuilder cuBuilder = crit.createBuilder("cu");
    crit.add(cuBuilder.equal("RowStatus", Integer.valueOf(0)));
    crit.add(cuBuilder.equal("IsAvailable", Boolean.valueOf(true)));
    // When true, only members who have opted in to receive email are kept.
    if(excludeByReceiveEmail)
      crit.add(cuBuilder.equal("ReceiveEmail", Boolean.valueOf(true)));

    CriterionBuilder uBuilder = crit.createBuilder("u");
    crit.add(uBuilder.notEqual("UserName", GUEST_USERNAME));
    crit.add(uBuilder.equal("RowStatus", Integer.valueOf(0)));
    crit.add(uBuilder.equal("IsAvailable", Boolean.valueOf(true)));

    CriterionBuilder gBuilder = crit.createBuilder("g");
    // Members of an unavailable group are excluded entirely.
    crit.add(gBuilder.equal("isAvailable", Boolean.valueOf(true)));

    CriterionBuilder guBuilder = crit.createBuilder("gu");
    crit.add(guBuilder.equal("groupId", groupId));

    query.getOrderBy().descending("UserName");

    query.setUnmarshaller(new UserEmailViewUnmarshaller("u"));
    return new QueryLoader<UserEmailView>().loadList(this, query, null);
  }

  /**
   * Loads a user by its batch user id
   *
   * @param batchUid Batch user id
   *
   * @return User with the given batch user id
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public User loadByBatchUid(String batchUid)
    throws KeyNotFoundException, PersistenceException
    {
    return loadByBatchUid(batchUid, null);
    }

  /**
   * Loads a user by its batch user id
   *
   * @param batchUid Batch user id
   * @param con Database connection
   *
   * @return User with the given batch user id
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public User loadByBatchUid(String batchUid, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
    return loadByBatchUid(batchUid, con, false);
    }

  /**
   * Loads a user by its batch user id
   *
   * @param batchUid Batch user id
   * @param con Database connection
   * @param bLoadRemainingData whether or not to load all the remaining parts
   *   of a user (portal role, registry)
   *
   * @return user User with the given batch user id
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public User loadByBatchUid(String batchUid, Connection con, boolean bLoadRemainingData)
    throws KeyNotFoundException, PersistenceException
    {
    // The cache is bypassed when remaining data is requested, matching the rule in loadById.
    boolean bUseCache = _userCache.isCacheable(_bbDatabase, con);
    bUseCache = bUseCache && (bLoadRemainingData == false);

    User u = null;

    // if the user caching property is
    // enabled, then let's try get a cached user
    if(bUseCache)
      u = _userCache.getByBatchUid(batchUid);

    if(u == null)
      {
      SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
      // Only rows with RowStatus 0 match. A missing or inactive batch uid ends in
      // KeyNotFoundException from loadObject.
      query.addWhere("BatchUid", batchUid);
      query.addWhere("RowStatus", 0);

      u = super.loadObject(query, con);
      if(bLoadRemainingData)
        u = fillInTheRest(u, con);

      // Only plain users are ever stored in the cache.
      if(bUseCache)
        _userCache.put(u);
      }

    return u;
    }

  /**
   * Loads the users that are observed by this observer
   *
   * @param observerId Observer's user ID
   *
   * @return List of users observed by this observer
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadObservedByObserverId(Id observerId)
    throws KeyNotFoundException, PersistenceException
    {
    return loadObservedByObserverId(observerId, null);
    }

  /**
   * Loads the users that are observed by this observer
   *
   * @param observerId Observer's user ID
   * @param con Database connection
   *
   * @return List of users observed by this observer
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadObservedByObserverId(Id observerId, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
    return loadObservedByObserverId(observerId, con, false);
    }

  /**
   * Loads the users that are observed by this observer
   *
   * @param observerId Observer's user ID
   * @param con Database connection
   * @param bLoadRemainingData whether or not to load all the remaining parts
   *   of a user (portal role, registry)
   *
   * @return List of users observed by this observer
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadObservedByObserverId(Id observerId, Connection con,
                                                 boolean bLoadRemainingData)
    throws KeyNotFoundException, PersistenceException
    {
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    query.setSingleObject(true);

    // This joins through the observer association, where ou.UsersId is the observed user and
    // ou.ObserverId is the observer.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, ObserverAssociationDbMap.MAP,
                  "ou", "UsersId", "id", false);

    Criteria crit = query.getCriteria();
    CriterionBuilder ouBuilder = crit.createBuilder("ou");
    // Only the user's RowStatus is checked. The association rows are not filtered by status.
    crit.add(ouBuilder.equal("ObserverId", observerId));

    CriterionBuilder uBuilder = crit.createBuilder("u");
    crit.add(uBuilder.equal("RowStatus", Integer.valueOf(0)));

    // Observed users are sorted by family name in descending order.
    query.getOrderBy().descending("FamilyName");

    BbList<User> collect = super.loadList(query, con);

    if(bLoadRemainingData)
      return fillInTheRest(collect, con);

    return collect;
    }

  /**
   * Finds the list of users who have this primary role
   *
   * @param portalRoleId The primary role ID for which to load the users
   *
   * @return List of the users who have this primary role
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId)
    throws KeyNotFoundException, PersistenceException
    {
    return loadByPrimaryPortalRoleId(portalRoleId, null);
    }

  /**
   * Finds the list of users who have this primary role
   *
   * @param portalRoleId The primary role ID for which to load the users
   * @param con Database connection
   *
   * @return List of the users who have this primary role
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
    return loadByPrimaryPortalRoleId(portalRoleId, con, false);
    }

  /**
   * Finds the list of users who have this primary role
   *
   * @param portalRoleId The primary role ID for which to load the users
   * @param con Database connection
   * @param bLoadRemainingData whether or not to load all the remaining parts
   *   of a user (portal role, registry)
   *
   * @return List of the users who have this primary role
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  public BbList<User> loadByPrimaryPortalRoleId(Id portalRoleId, Connection con,
                                                 boolean bLoadRemainingData)
    throws KeyNotFoundException, PersistenceException
    {
    // There is no RowStatus filter here, so users of every row status with this primary role are
    // returned.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("PortalRoleId", portalRoleId);

    BbList<User> collect = super.loadList(query, con);

    if(bLoadRemainingData)
      return fillInTheRest(collect, con);

    return collect;
    }

  /**
   * @see blackboard.persist.user.UserDbLoaderEx#loadByPortalRoleId(blackboard.persist.Id)
   */
  public List<User> loadByPortalRoleId(Id portalRoleId)
      throws KeyNotFoundException, PersistenceException
  {
    // The join to the user-role table matches users through their role rows rather than through
    // the user's primary role column.
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, UserRoleDbMap.MAP, "ur", "UserId", "id",
        false);
    Criteria crit = query.getCriteria();
    crit.add(crit.createBuilder("ur").equal("PortalRoleId", portalRoleId));
    // Only User objects are built from the joined rows.
    query.setSingleObject(true);

    return super.loadList(query, null);
  }

  /**
   * Retrieves the user for a user role
   */
  public User loadUserByUserRole(Id userPortalRoleId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");

    SimpleJoinQuery.Join uRJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, UserRoleDbMap.MAP, "ur",
        "UserId", "id", false);

    uRJoin.getCriteria().add(uRJoin.getCriteria().equal("id", userPortalRoleId));
    query.setSingleObject(true);
    // Expects exactly one matching user. No match ends in KeyNotFoundException.
    return super.loadObject(query, null);
  }
  
  /**
   * Retrieves the user for a course membership
   */
  public User loadUserByCourseMembership(Id courseMembershipId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "UserId", "id",
        false);

    SimpleJoinQuery.Join uCJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "ur",
        "UserId", "id", false);

    uCJoin.getCriteria().add(uCJoin.getCriteria().equal("id", courseMembershipId));
    query.setSingleObject(true);
    // Expects exactly one matching user. No match ends in KeyNotFoundException.
    User u = super.loadObject(query, null);
    return u;
  }

  /**
   * @see blackboard.persist.user.UserDbLoaderEx#loadUsersForUserDirectory(blackboard.persist.impl.mapping.DbObjectMap, blackboard.persist.user.UserSearch.SearchParameter)
   */
  public List<User> loadUsersForUserDirectory(final DbObjectMap map,
      final UserSearch.SearchParameter searchParam) throws PersistenceException
  {
    return loadUsersForUserDirectory(map, searchParam, null);
  }

  /**
   * @see blackboard.persist.user.UserDbLoaderEx#loadUsersForUserDirectory(blackboard.persist.impl.mapping.DbObjectMap, blackboard.persist.user.UserSearch.SearchParameter, java.sql.Connection)
   */
  public List<User> loadUsersForUserDirectory(final DbObjectMap map,
      final UserSearch.SearchParameter searchParam, final Connection con) throws PersistenceException
  {
    // The caller's map decides which columns are loaded. The directory only lists users who are
    // public, available and active.
    SimpleSelectQuery query = new SimpleSelectQuery(map);

    query.addWhere("IsInfoPublic", Boolean.TRUE);

    query.addWhere("IsAvailable", Boolean.TRUE);
    query.addWhere("RowStatus", 0);

    // If the search key is not one of the cases below, the search falls back to the username
    // field.
    String field = "UserName";
    switch(searchParam.getSearchKey()) 
    {
      case GivenName :
        field = "GivenName";
        break;
        
      case FamilyName :
        field = "FamilyName";
        break;
        
      case UserName :
        field = "UserName";
        break;
        
      case Email :
        field = "Email";
        break;
        
      default :
        break;
    }  
    // NotBlank ignores the value and only requires the field to be non-null.
    if(searchParam.getSearchOperator() == SearchOperator.NotBlank)
    {
      query.addNotNullWhere(field);
    }
    else
    {
      // The operator turns the raw value into a like-pattern before matching.
      String value = (String) searchParam.getValue();
      String formattedValue = searchParam.getSearchOperator().formatValue(value);
      // An empty pattern becomes "%", so a blank search matches every listed user instead of none.
      if(StringUtil.isEmpty(formattedValue))
        formattedValue = "%";
      
      // The match is case-insensitive.
      query.addCaseInsensitiveLikeWhere(field, formattedValue);
    }
  
    return super.loadList(query, con);
  }

  /**
   * @see blackboard.persist.user.UserDbLoaderEx#loadByUserSearch(blackboard.persist.user.UserSearch)
   */
  public List<User> loadByUserSearch(UserSearch us) throws PersistenceException
  {
    // The query, including its filters and map, comes entirely from the UserSearch object.
    return super.loadList(us.getQuery(), null);
  }
  
  /**
   * Load the guest user
   */
  public final User loadGuestUser() throws PersistenceException
    {
    // The guest is loaded once per loader instance, with its registry and role filled in, and then
    // reused. Later changes to the guest row are not seen by this instance.
    if(_guestUser == null)
      _guestUser = loadByUserName(GUEST_USERNAME, null, true);

    return _guestUser;
    }
  
  /**
   * Loads the <code>Registry</code> and <code>PortalRole</code> for a
   * <code>User</code>.
   *
   * @param u User
   * @param con Database connection
   * @return User user
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  private User fillInTheRest(User u, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
    // Fills in the given user in place and returns that same object. The user must not be null.
    UserRegistryEntryDbLoader loader =
      (UserRegistryEntryDbLoader)getLoader("UserRegistryEntryDbLoader");
    // The registry is read on the caller's connection.
    Registry registry =
        loader.loadRegistryByUserId(u.getId(), con);
    u.setRegistry(registry);

    // The portal role is loaded through the default role loader without the caller's connection,
    // so it may see data outside that connection's transaction.
    PortalRole role = PortalRoleDbLoader.Default.getInstance().loadById(u.getPortalRoleId());
    u.setPortalRole(role);
    return u;
    }

  /**
   * @param collect BbList of User objects
   * @param con Database connection
   * @return collect Users with the remaining parts set
   *
   * @throws KeyNotFoundException If a row can not be found
   * @throws PersistenceException If a database access error occurs or this
   *  method is called on a closed connection
   */
  private BbList<User> fillInTheRest(BbList<User> collect, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
    // Each user in the list is filled in place, so the returned list is the same object as the one
    // passed in.
    for(Iterator<User> i = collect.iterator(); i.hasNext(); )
      {
      User u = i.next();
      fillInTheRest(u, con);
      }

    return collect;
    }

  /**
   * Reuses the standard user unmarshalling for the given table alias and wraps each result as an
   * email view.
   */
  private static final class UserEmailViewUnmarshaller extends DbUnmarshallerWrapper
   {
   public UserEmailViewUnmarshaller(final String strTableAlias)
    {
    // The alias must match the alias of the user table in the query, which is "u" in every caller.
    super(new DbBbObjectMapUnmarshaller(UserDbMap.MAP, strTableAlias));
    }

   @Override
   public UserEmailView unmarshall() throws SQLException, PersistenceException
    {
    // The wrapped unmarshaller builds a User from the user map, so this cast holds.
    User user = (User)super.unmarshall();
    return new UserEmailView(user);
    }
   }

  //// Member Variables ////
  
  /**
   * Cached guest user
   */
  private User _guestUser;
  
  /** The name of the guest user */
  public final static String GUEST_USERNAME = "guest";
  
  /**
   * User cache
   */
  private final UserCache _userCache = UserCache.getInstance();
  
  }
