package blackboard.platform.email;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.persist.user.UserEmailView;
import blackboard.persist.user.impl.UserDbLoaderImpl;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Utility class for getting lists of available users for a course.  The list
 * are filtered based on the user's privilege to send emails and the user's
 * receive email setting.
 *
 */
public class EmailUserLoaderUtil
{
  /**
   * Loads the available users of a course. Anyone whose receive-email setting opts out is left out
   * unless the current user has the privacy override entitlement in this course. A persistence
   * failure yields an empty list, not an exception.
   */
  public static List<UserEmailView> loadByCourseId(Id courseId)
  {
    try
    {
      UserDbLoaderEx userLoader = UserDbLoaderEx.Default_2.getInstance();
      return userLoader.loadAvailableByCourseId(courseId, shouldExcludeByReceiveEmail(courseId, null));
    }
    catch (PersistenceException e)
    {
      // return empty list
      return new ArrayList<UserEmailView>();
    }
  }

  /**
   * A persistence failure yields an empty list, so callers cannot tell "no groups" apart from
   * "load failed".
   */
  public static List<Group> loadGroupsByCourseId(Id courseId)
  {    
    try
    {
      GroupDbLoader groupLoader = GroupDbLoader.Default.getInstance();
      return groupLoader.loadAvailableByCourseId(courseId);
    }
    catch (PersistenceException e)
    {
      // return empty list
      return new ArrayList<Group>();
    }
  }  

  public static List<UserEmailView> loadStudentsByCourseId(Id courseId)
  {
    return loadAvailableByCourseIdAndRole(courseId, CourseMembership.Role.STUDENT);
  }

  /**
   * Unions the users of every course role that has the given entitlement. The receive-email
   * exclusion is decided once for the whole call. A user who holds two such roles shows up once
   * per role, because no de-duplication is done.
   */
  public static List<UserEmailView> loadUsersByCourseIdAndRoleEntitlement(Id courseId, String roleEntitlementToCheck)
  {
    try
    {
      UserDbLoaderEx userLoader = UserDbLoaderEx.Default_2.getInstance();
      List<UserEmailView> userList = new ArrayList<UserEmailView>();
      // Get all roles with the entitlement
      CourseRoleDbLoader roleLoader = CourseRoleDbLoader.Default.getInstance();
      // Each role found here is queried separately below. No roles means an empty result.
      List<CourseRole> allRolesWithEntitlement = roleLoader.loadWithEntitlement(roleEntitlementToCheck);
      boolean excludeByReceiveEmail = true;
      //check if should exclude by receive email or not, it depends on if user has instructor view permission
      excludeByReceiveEmail = shouldExcludeByReceiveEmail(courseId, null);          
      for (CourseRole role : allRolesWithEntitlement)
      {
        userList.addAll(userLoader.loadAvailableByCourseIdAndRole(courseId, CourseMembership.Role.fromIdentifier(role.getIdentifier()), excludeByReceiveEmail));
      }            

      return userList;
    }
    catch (PersistenceException e)
    {
      // return empty list
      return new ArrayList<UserEmailView>();
    }    
  }
  
  /**
   * Course roles are loaded from the database rather than taken from fixed constants, so custom
   * instructor-level roles are included. The results are appended per role and not de-duplicated.
   */
  public static List<UserEmailView> loadInstructorsByCourseId(Id courseId)
  {
    try
    {
      UserDbLoaderEx userLoader = UserDbLoaderEx.Default_2.getInstance();
      List<UserEmailView> userList = new ArrayList<UserEmailView>();
      // Get the all the instructor roles from database so the result will
      // include custom instructor level roles as well
      CourseRoleDbLoader roleLoader = CourseRoleDbLoader.Default.getInstance();
      List<CourseRole> allInstructorRoles = roleLoader.loadAllInstructorRoles();
      boolean excludeByReceiveEmail = true;
      //check if should exclude by receive email or not, it depends on if user has instructor view permission
      excludeByReceiveEmail = shouldExcludeByReceiveEmail(courseId, null);          
      for (CourseRole role : allInstructorRoles)
      {
        userList.addAll(userLoader.loadAvailableByCourseIdAndRole(courseId, CourseMembership.Role.fromIdentifier(role.getIdentifier()), excludeByReceiveEmail));
      }            

      return userList;
    }
    catch (PersistenceException e)
    {
      // return empty list
      return new ArrayList<UserEmailView>();
    }
  }

  public static List<UserEmailView> loadTasByCourseId(Id courseId)
  {
    return loadAvailableByCourseIdAndRole(courseId, CourseMembership.Role.TEACHING_ASSISTANT);
  }

  /**
   * The cast assumes the default UserDbLoader is a UserDbLoaderImpl. Any other implementation
   * throws ClassCastException, which is not caught here. This path never applies the receive-email
   * exclusion.
   */
  public static List<UserEmailView> loadObserversByCourseId(Id courseId)
  {
    try
    {
      UserDbLoaderImpl userLoader = (UserDbLoaderImpl) UserDbLoader.Default.getInstance();
      return userLoader.loadAvailableObserversByCourseId(courseId);
    }
    catch (PersistenceException e)
    {
      // return empty list
      return new ArrayList<UserEmailView>();
    }
  }

  /**
   * Shared body for the single-role loaders. The exclusion flag depends on the current user's
   * entitlement in courseId.
   */
  private static List<UserEmailView> loadAvailableByCourseIdAndRole(Id courseId, CourseMembership.Role role)
  {
    try
    {
      UserDbLoaderEx userLoader = UserDbLoaderEx.Default_2.getInstance();
      
      return userLoader.loadAvailableByCourseIdAndRole(courseId, role, shouldExcludeByReceiveEmail(courseId, null));      
    }
    catch (PersistenceException e)
    {
      // return empty list
      return new ArrayList<UserEmailView>();
    }
  }
  
  /**
   *   This function loads users that belong to a given group or group set
   *   @param groupId 
   *   @return List of users
   */
  public static List<UserEmailView> loadByGroupOrGroupSet(Id groupId)
  {
      // Holds the child groups when the id names a group set.
      List<Group> subGroups;    
      try
      {
          // Any exception from here on, including a null group, ends in an empty list.
          Group group = GroupDAO.get().loadById(groupId);
          List<UserEmailView> listOfUsers = new ArrayList<UserEmailView>();
          // For a group set, members are gathered from each child group. A user in several
          // children appears once per child.
          if(group.isGroupSet())
          {
            subGroups = group.loadSetGroups();
            List<UserEmailView> listOfUsersInGroup;
            
            if(null != subGroups && !subGroups.isEmpty())
            {
                for(Group g: subGroups)
                {
                    // Each child applies its own receive-email rule through its course.
                    listOfUsersInGroup = loadByGroupId(g.getId());
                    if(null != listOfUsersInGroup && !listOfUsersInGroup.isEmpty())
                    {
                        for(UserEmailView u: listOfUsersInGroup)
                            listOfUsers.add(u);
                    }
                }
            }
            return listOfUsers;
          }
          else
          {
            // A plain group is loaded directly.
            return loadByGroupId(groupId);  
          }
      }
      catch (Exception e)
      {
        // return empty list
      }
      return new ArrayList<UserEmailView>();
  }
  
  /**
  *   This function loads users that belong to a specific group
  *   @param groupId 
  *   @return List of users
  */
  public static List<UserEmailView> loadByGroupId(Id groupId)
  {
      // Passing a null courseId makes the exclusion rule come from the group's course.
      try
      {
        UserDbLoaderEx userLoader = UserDbLoaderEx.Default_2.getInstance();
        boolean excludeByReceiveEmail = true;
        //check if should exclude by receive email or not, it depends on if user has instructor view permission
        excludeByReceiveEmail = shouldExcludeByReceiveEmail(null, groupId);          
        
        return userLoader.loadAvailableForEmailByGroupId(groupId, excludeByReceiveEmail);      
      }
      catch (Exception e)
      {
        // return empty list
      }
      return new ArrayList<UserEmailView>();
  }
  
  /**
  *   This function loads users that belong to a specific group
  *   @param groupIdStr - in String format rather than in Id format
  *   @return List of users
  */
  public static List<UserEmailView> loadByGroupId(String groupIdStr)
  {
      try
      {
          // A string that cannot be turned into a Group id ends in an empty list rather than an
          // exception.
          Id groupId = Id.generateId(Group.DATA_TYPE, groupIdStr);
          return loadByGroupId(groupId);
      }
      catch (Exception e)
      {
        // return empty list
      }
      return new ArrayList<UserEmailView>();
  }
  
  /**
   * Ids that fail to parse or load, and users who are unavailable, are skipped one by one, so the
   * result may be shorter than the input. A null list throws NullPointerException.
   */
  public static List<UserEmailView> loadByUserIds(List<String> strUserIds)
  {
    Iterator<String> iterator = strUserIds.iterator();
    List<UserEmailView> listOfUsers = new ArrayList<UserEmailView> ();
    while (iterator.hasNext())
    {
      try
      {
        UserDbLoader userLoader = UserDbLoader.Default.getInstance();
        Id id = Id.generateId(User.DATA_TYPE, iterator.next());
        User user = userLoader.loadById(id);
        if (user != null && user.getIsAvailable())
        {
          listOfUsers.add( new UserEmailView(user) );
        }
      }
      catch (Exception e)
      {
    	  continue;
      }
      
    }
    return listOfUsers ;
  }
  
  /**
   * Loads available email address from the system.
   * 
   * 
   * @return a list of available <code>InternetAddress</code> objects.
   * @throws PersistenceException
   */
  public static List<InternetAddress> loadSystemAvailableInternetAddresses()
    throws PersistenceException
  {
    // Selects only the columns in getFilteredMap. The handler reads just email, given name and
    // family name from them.
    InternetAddressCustomHandler handler = new InternetAddressCustomHandler();
    SimpleSelectQuery  query = new SimpleSelectQuery(getFilteredMap(), handler);
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    // Limits the query to user rows with status 0 that are flagged available.
    query.addWhere("RowStatus", 0);
    query.addWhere("IsAvailable", Boolean.TRUE);
    bbPm.runDbQuery(query);

    return handler.getAddresses();
  }
  
  /**
   * Loads available email address from the system, filtered by role.
   * 
   * @param role the <code>Role</code> specified.
   * @return a list of available <code>InternetAddress</code> objects.
   * @throws PersistenceException
   */
  public static List<InternetAddress> loadSystemAvailableInternetAddressesByRole(CourseMembership.Role role)
    throws PersistenceException
  {
    InternetAddressCustomHandler handler = new InternetAddressCustomHandler();
    // Role-filtered query over course memberships. See LoadAvailableByRoleQuery for the join
    // conditions.
    LoadAvailableByRoleQuery query = new LoadAvailableByRoleQuery(role, handler);
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    bbPm.runDbQuery(query);

    return handler.getAddresses();
  }
  
  /**
   * Loads available email addresses from the system for all instructors.
   *   
   * @return a list of available <code>InternetAddress</code> objects.
   * @throws PersistenceException
   */  
  public static List<InternetAddress> loadSystemAvailableInternetAddressesForInstructors() throws PersistenceException
  {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance()
              .getDbPersistenceManager();
      List<InternetAddress> addList = new ArrayList<InternetAddress>();
      // Get the all the instructor roles from database so the result will
      // include custom instructor level roles as well
      CourseRoleDbLoader roleLoader = CourseRoleDbLoader.Default.getInstance();
      List<CourseRole> allInstructorRoles = roleLoader.loadAllInstructorRoles();
      for (CourseRole role : allInstructorRoles)
      {
          // a fresh handler per role so earlier results are not added again
          InternetAddressCustomHandler handler = new InternetAddressCustomHandler();
          LoadAvailableByRoleQuery query = new LoadAvailableByRoleQuery(
                  CourseMembership.Role.fromIdentifier(role.getIdentifier()), handler);
          bbPm.runDbQuery(query);
          addList.addAll(handler.getAddresses());
      }
      
      return addList;
  }
  
  /**
   * Loads the my@blackboard designated sysadmin's email address.
   * 
   * @return The my@blackboard designated sysadmin's email address.
   * @throws PersistenceException
   * @throws AddressException
   */
  public static InternetAddress loadSystemAdminDesignateInternetAddress()
    throws PersistenceException, AddressException
  {
      SystemRegistryEntryDbLoader srl = SystemRegistryEntryDbLoader.Default.getInstance();
      
      // Throws NullPointerException if loadByKey returns null. The returned address depends on
      // AddressUtil's validation of the stored value.
      String designatedEmail = srl.loadByKey("sysadmin_email_designate").getValue();
    
      InternetAddress a = AddressUtil.getValidAddress(designatedEmail);
      
      return a;          
  }
  
  /**
   * Projection of UserDbMap limited to these five properties. A new map is built on every call.
   */
  private final static FilteredDbObjectMap getFilteredMap()
  {
    String[] fields = {"Email", "UserName", "GivenName", "FamilyName", "id"};
    FilteredDbObjectMap map = new FilteredDbObjectMap(UserDbMap.MAP, fields);     
    return map;
  }
  
  private static class InternetAddressCustomHandler implements UnmarshallSelectQuery.CustomResultHandler
  {
    private List<InternetAddress> internetAddresses = null;
    public InternetAddressCustomHandler()
    {
      internetAddresses = new ArrayList<InternetAddress> ();
    }
    
    /**
     * Called once per result row. Column names are resolved again for each row.
     */
    public void process(Container container, ResultSet rst) throws SQLException
    {
      // use the plain column names, or the "u"-aliased ones if the result set has no plain column
      String USER_EMAIL_ALIAS_COL = UserDbMap.MAP.getMapping("Email").getColumns()[0];
      String USER_GIVENNAME_ALIAS_COL = UserDbMap.MAP.getMapping("GivenName").getColumns()[0];
      String USER_FAMILYNAME_ALIAS_COL = UserDbMap.MAP.getMapping("FamilyName").getColumns()[0];           
      // A plain system-wide query returns unprefixed columns, while the role query selects through
      // the "u" alias. The alias form is tried only when the plain column is not found.
      try
      {
        rst.findColumn(USER_EMAIL_ALIAS_COL);
      }
      catch (SQLException e)
      {
        USER_EMAIL_ALIAS_COL = MappingUtils.buildColumnAlias("u", UserDbMap.MAP.getMapping("Email").getColumns()[0]);    
        USER_GIVENNAME_ALIAS_COL = MappingUtils.buildColumnAlias("u", UserDbMap.MAP.getMapping("GivenName").getColumns()[0]);
        USER_FAMILYNAME_ALIAS_COL = MappingUtils.buildColumnAlias("u", UserDbMap.MAP.getMapping("FamilyName").getColumns()[0]);
      }      
      String email = rst.getString(USER_EMAIL_ALIAS_COL);
      String givenName  = rst.getString(USER_GIVENNAME_ALIAS_COL);
      String familyName = rst.getString(USER_FAMILYNAME_ALIAS_COL);    
      // Display name built from the given name and family name in the current locale's short name
      // format. The empty strings fill the unused name parts.
      String personal = LocaleManagerFactory.getInstance().getLocale().formatName(givenName,
                                                                                  "",
                                                                                  familyName,
                                                                                  "",
                                                                                  BbLocale.Name.SHORT);
      // A row whose email fails InternetAddress parsing, or whose personal name cannot be set, is
      // dropped silently. It is not reported.
      try
      {
        InternetAddress ia = new InternetAddress(email);
        ia.setPersonal(personal);
        internetAddresses.add(ia);
      }
      catch (Exception e)
      {
        return;
      }
      
    }
    
    public List<InternetAddress> getAddresses()
    {
      return internetAddresses;
    }
  }
  
  private static class LoadAvailableByRoleQuery extends UnmarshallSelectQuery
  { 
    /**
     * _map must match the alias passed to the unmarshaller and the select list, which is always
     * "u".
     */
    CourseMembership.Role _role = CourseMembership.Role.DEFAULT;
    DbObjectMap _map = getFilteredMap();
    private static final String USER_TABLE_ALIAS = "u";
    private LoadAvailableByRoleQuery(CourseMembership.Role role, CustomResultHandler handler)
    {
      _role = role;      
      setCustomResultHandler(handler);
    }
    
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_map, USER_TABLE_ALIAS);          
      return um;
    }
    
    protected Statement prepareStatement(Connection con)
      throws PersistenceException,
        SQLException
    {
      StringBuilder sql = new StringBuilder();

      // DISTINCT collapses a user enrolled in several available courses with the same role into
      // one row.
      sql.append("SELECT DISTINCT " + _map.getSelectColumnListSql("u"));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, " + CourseMembershipDbMap.MAP.getTableName() + " cu, " + CourseDbMap.MAP.getTableName() + " c");
      // Users are joined to memberships on both key columns, pk1 and sos_id_pk2.
      sql.append(" WHERE u.pk1 = cu.users_pk1");
      sql.append("       AND u.sos_id_pk2 = cu.users_sos_id_pk2");
      sql.append("       AND c.pk1 = cu.crsmain_pk1");
      // Excludes the guest account. Users, memberships and courses must all be live (row_status 0)
      // and available.
      sql.append("       AND u.user_id <> 'guest'");
      sql.append("       AND u.row_status = 0");
      sql.append("       AND u.available_ind = 'Y'");
      sql.append("       AND cu.row_status = 0");
      sql.append("       AND cu.available_ind = 'Y'");
      sql.append("       AND c.row_status = 0");
      sql.append("       AND c.available_ind = 'Y'");
      sql.append("       AND cu.role = ?");
      sql.append(" ORDER BY u.user_id");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The role identifier is bound as an N-string. The helper needs to know whether the database
      // is Oracle.
      DbUtil.setNString(stmt, 1, _role.getIdentifier(), _bbDatabase.isOracle());
      return stmt;
    }
  }
  
  /**
  * Check to see if we should exclude the email by the receiveEmail setting of the user:
  * If no permission to view instructor, exclude
  * otherwise should not excluded, no matter what the "receiveEmail" of the user is
  */
  private static boolean shouldExcludeByReceiveEmail(Id courseId, Id groupId) throws PersistenceException
  {
      // The course id takes precedence. The group id is used only when courseId is null, and then
      // it must not be null.
      if(null != courseId)
      {
        return !hasCourseInstructorPermission(courseId);
      }
      else
      {
        return !hasGroupInstructorPermission(groupId);
      }
  }
  
  /**
   * True only if the current context user has a membership in this course whose role carries the
   * privacy override view entitlement. Any other course's memberships do not count.
   */
  public static boolean hasCourseInstructorPermission(Id courseId) throws PersistenceException
  {
    // check for instructor view permission
    Context context = ContextManagerFactory.getInstance().getContext();
    Id currentUserId = context.getUserId();
    // Get all the roles that have privacy override permission
    CourseRoleDbLoader roleLoader = CourseRoleDbLoader.Default.getInstance();
    List<CourseRole> allRolesWithEntitlement = roleLoader.loadWithEntitlement("course.email.override.privacy.VIEW");

    // allRoleIdent will only contain the identifier strings for the ease of checking
    List<String> allRolesIdent = new ArrayList<String>();
    if(allRolesWithEntitlement != null)
    {
      for(CourseRole cr : allRolesWithEntitlement)
      {
        allRolesIdent.add(cr.getIdentifier());
      }
    }

    CourseMembershipDbLoader courseLoader = CourseMembershipDbLoader.Default.getInstance();
    // Every membership of the user is scanned. A null context user id depends on the loader's
    // behavior.
    List<CourseMembership> memberships = courseLoader.loadByUserId(currentUserId);
    for (CourseMembership membership : memberships)
    {
        if (membership.getCourseId().equals(courseId)
                && allRolesIdent.contains(membership.getRole().getDbRole()
                        .getIdentifier()))
        {
          return true;
        }
    }

    return false;
  }

  private static boolean hasGroupInstructorPermission(Id groupId) throws PersistenceException 
  {
    // A missing group surfaces as an exception or a NullPointerException. Callers in this class
    // turn that into an empty list.
    Group group = GroupDAO.get().loadById(groupId);
    return hasCourseInstructorPermission(group.getCourseId());
  }

}
