package blackboard.persist.course.impl;

import blackboard.base.BaseComparator;
import blackboard.base.BbList;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.persist.user.impl.UserDbMapLite;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.security.persist.impl.CourseRoleDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads <code>CourseMembership</code> objects from the database.
 * @see blackboard.persist.course.CourseMembershipDbLoader
 */
public class CourseMembershipDbLoaderImpl 
    extends NewBaseDbLoader<CourseMembership> 
    implements CourseMembershipDbLoader
{
 
  @Override
  public CourseMembership loadById(Id id) 
    throws KeyNotFoundException, PersistenceException 
  {
    // A null connection is passed down, leaving the base loader to obtain its own.
    return loadById(id, null);
  }

  /**
   * Loads the <code>CourseMembership</code> objects matching all of the given
   * non-empty filters. When every filter is null or empty no query is run
   * and an empty list is returned.
   * @param ids membership ids
   * @param courseIds course ids
   * @param userIds user ids
   * @param roleIds course roles
   * @param con Connection database connection
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  @Override
  public List<CourseMembership> loadByIdsAndCourseIdsAndUserIdsAndRoleIds(List<Id> ids, List<Id> courseIds,
      List<Id> userIds, List<CourseMembership.Role> roleIds, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Every non-empty filter is ANDed with the others, and values within one filter are ORed
    // through IN. For example, ids [a] with userIds [u1, u2] returns membership a only if it
    // belongs to u1 or u2.
    List<CourseMembership> emptyList = new ArrayList<CourseMembership>();
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP, "cm");
    Criteria criteria = query.getCriteria();
    CriterionBuilder builder = criteria.createBuilder("cm");
    boolean runQuery = false;
    if(ids != null && ids.size() > 0)
    {
      // Null and empty lists are treated alike: the filter is simply left out.
      criteria.add(builder.in("id", ids.toArray()));
      runQuery = true;
    }
    if(courseIds != null && !courseIds.isEmpty())
    {
      criteria.add(builder.in("CourseId", courseIds.toArray()));
      runQuery = true;
    }
    if(userIds != null && !userIds.isEmpty())
    {
      criteria.add(builder.in("UserId", userIds.toArray()));
      runQuery = true;
    }
    if(roleIds != null && !roleIds.isEmpty())
    {
      criteria.add(builder.in("Role", roleIds.toArray()));
      runQuery = true;
    }
    // With no usable filter nothing is queried. Running the bare query would return every
    // membership in the table, so an empty list is returned instead.
    if(runQuery)
    {
      // The connection may be null; the base loader then supplies one.
      return super.loadList(query, con);
    }
    return emptyList;
  }

  @Override
  public List<CourseMembership> loadByIdsAndCourseIdsAndUserIdsAndRoleIds(List<Id> ids, List<Id> courseIds,
      List<Id> userIds, List<CourseMembership.Role> roleIds)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByIdsAndCourseIdsAndUserIdsAndRoleIds(ids, courseIds, userIds, roleIds, null);
  }

  @Override
  public CourseMembership loadById(Id id, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadById(id, con, false);
  }

  @Override
  public CourseMembership loadById(Id id, Connection con, boolean withUser) 
      throws KeyNotFoundException, PersistenceException 
  {
    // The withUser path runs a hand-written join that also fills the nested User. It returns
    // nothing if the user row is absent, where the plain path would still find the membership.
    if(withUser)
    {
      LoadByIdHeavyQuery query = new LoadByIdHeavyQuery(id);
      return super.loadObject(query, con);
    }
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("id", id);
    // Only rows with RowStatus 0 are loaded, so a membership with any other status is reported as
    // not found.
    query.addWhere("RowStatus", 0);
    return super.loadObject(query, con);
  }

 
  /**
   * Loads all the <code>CourseMembership</code> objects from the 
   * database with the given user id.
   * @param userId Id user id
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   * 
   */
  @Override
  public final BbList<CourseMembership> loadByUserId(Id userId) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadByUserId(userId, null);
  }

  /**
   * Loads all the <code>CourseMembership</code> objects from the 
   * database with the given user id.
   * @param userId Id user id
   * @param con Connection database connection
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   * 
   */
  @Override
  public final BbList<CourseMembership> loadByUserId(Id userId, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadByUserId(userId, con, false, false);
  }
  
  
  /**
   * Loads all the <code>CourseMembership</code> objects from the 
   * database with the given user id.
   * @param userId Id user id
   * @param con Connection database connection
   * @param withUser boolean whether each returned membership also carries
   * its loaded user object.  
   * @param onlyAvailable boolean when true then only available memberships are 
   * returned.
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   * 
   */
  @Override
  public final BbList<CourseMembership> loadByUserId(
      Id userId, Connection con, boolean withUser, boolean onlyAvailable) 
      throws KeyNotFoundException, PersistenceException 
  {
    if(withUser)
    {
      LoadByUserIdHeavyQuery query = new LoadByUserIdHeavyQuery(userId, onlyAvailable);
      return super.loadList(query, con);
    }
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("UserId", userId);
    query.addWhere("RowStatus", 0);
    // The available filter is added only on request. Both paths order by enrollment date.
    if(onlyAvailable) {
      query.addWhere("IsAvailable", Boolean.TRUE);
    }
    query.addOrderBy("EnrollmentDate");
    return super.loadList(query, con);
  }

  
  
  /**
   * Loads course memberships by user id and roles and course service level.
   * <p>
   * Looks for a course membership that is available, and whose role and
   * course service level match any from the input.  Also the user identifier must match the input.
   * 
   * @param userId Id the user identifier
   * @param serviceLevel Course.ServiceLevel the desired course service level
   * @param roles List containing Role to match against
   * @return BbList of matching CourseMembership objects
   * @throws PersistenceException if database operation fails
   */
  @Override
  public final BbList<CourseMembership> loadByUserIdAndRoles(
      Id userId, Course.ServiceLevel serviceLevel, List<CourseMembership.Role> roles) 
    throws KeyNotFoundException, PersistenceException 
  {
    // Returns only available memberships with RowStatus 0. Unlike loadByUserId, no order is
    // imposed.
    SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "m");
    query.setSingleObject(true);
    CriterionBuilder builder = query.getCriteria().createBuilder("m");
    // Roles are converted to their stored identifiers before the IN test. An empty roles list
    // yields an empty IN set for the query layer to handle.
    query.getCriteria().add(builder.in("Role", CourseMembership.getRoleIdentifers(roles).toArray()));
    query.getCriteria().add(builder.equal("UserId", userId));
    query.getCriteria().add(builder.equal("IsAvailable", Boolean.TRUE));
    query.getCriteria().add(builder.equal("RowStatus", Integer.valueOf(0)));
    // The inner join drops memberships whose course row is missing and lets the service level be
    // tested on the course.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseDbMap.MAP, "c", "id", "CourseId", false);
    CriterionBuilder courseBuilder = query.getCriteria().createBuilder("c");
    // Only one service level can be asked for, although several roles may be given.
    query.getCriteria().add(courseBuilder.equal("ServiceLevelType", serviceLevel));
    return super.loadList(query, null);
  }
   
  
  /**
   * Loads all the <code>CourseMembership</code> objects from the 
   * database with the given course id.
   * @param courseId Id course id
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   * 
   */
  @Override
  public BbList<CourseMembership> loadByCourseId(Id courseId) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadByCourseId(courseId, null);
  }

  /**
   * Loads all the <code>CourseMembership</code> objects from the 
   * database with the given course id.
   * @param courseId Id course id
   * @param con Connection database connection
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   * 
   */
  @Override
  public BbList<CourseMembership> loadByCourseId(Id courseId, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadByCourseId(courseId, con, false);
  }
  


  @Override
  public BbList<CourseMembership> loadByCourseId(Id courseId, Connection con, boolean withUser) 
      throws KeyNotFoundException, PersistenceException 
  {
    if(withUser)
    {
      LoadByCourseIdHeavyQuery query = new LoadByCourseIdHeavyQuery(courseId);
      return super.loadList(query, con);
    }
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("RowStatus", 0);
    query.addOrderBy("EnrollmentDate");
    return super.loadList(query, con);
  }
  
  
  @Override
  public BbList<CourseMembership> loadByCourseIdWithUserInfo(Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByCourseIdWithUserInfo(courseId, (Connection) null);
  }

  @Override
  public BbList<CourseMembership> loadByCourseIdWithUserInfo(Id courseId, Connection con) 
      throws KeyNotFoundException, PersistenceException 
  {
  	// Uses the lite user map, and the query also skips users that are not available, so the result
  	// can be smaller than loadByCourseId with withUser set.
  	LoadByCourseIdLiteQuery query = new LoadByCourseIdLiteQuery(courseId);
    return super.loadList(query, con);
  }

   @Override
   public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role) throws KeyNotFoundException,
       PersistenceException
   {
     return loadByCourseIdAndRole(courseId, role, null);
   }

   @Override
   public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role, Connection con) 
       throws KeyNotFoundException, PersistenceException 
   {
     return loadByCourseIdAndRole(courseId, role, con, false);
   }

   @Override
   public BbList<CourseMembership> loadByCourseIdAndRole(Id courseId, CourseMembership.Role role, Connection con, boolean withUser) 
    	throws KeyNotFoundException, PersistenceException 
   {
    if(withUser)
    {
      LoadByCourseIdAndRoleHeavyQuery query = new LoadByCourseIdAndRoleHeavyQuery(courseId, role);
      return super.loadList(query, con);
    }
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    // The role is compared by its identifier string, so role must not be null.
    query.addWhere("Role", role.getIdentifier());
    query.addWhere("RowStatus", 0);
    query.addOrderBy("EnrollmentDate");
    return super.loadList(query, con);
  }

   /**
   * Loads all the memberships in a course whose role acts as instructor, by the given course id.
   * @param courseId Id course id
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   * 
   */
  @Override
  public BbList<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId) 
    throws KeyNotFoundException, PersistenceException 
  {
      return loadByCourseIdAndInstructorFlag(courseId, null);
  }

  /**
   * Loads all the CourseMembership roles in a course having IsActAsInstructor set 'Y' in <code>CourseRole</code> table 
   * by the given course id.
   * @param courseId Id course id
   * @param con Connection database connection
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   * 
   */
  @Override
  public BbList<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId, Connection con) 
    throws KeyNotFoundException, PersistenceException 
  {
    return loadByCourseIdAndInstructorFlag(courseId, con, false);
  }
  

  @Override
  public BbList<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId, Connection con, boolean withUser) 
    throws KeyNotFoundException, PersistenceException 
  {
    if(withUser)
    {
      LoadByCourseIdAndInstructorFlagHeavyQuery query = 
        new LoadByCourseIdAndInstructorFlagHeavyQuery(courseId);
      return super.loadList(query, con);
    }
    SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "cu");
    // Memberships are joined to course roles by role identifier. The instructor condition sits on
    // the join, so roles without a matching course-role row are also excluded.
    SimpleJoinQuery.Join crJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseRoleDbMap.MAP, "cr", "Identifier", "Role", false);
    crJoin.getCriteria().add(crJoin.getCriteria().equal("IsActAsInstructor", true));
    CriterionBuilder criterionBuilder = query.getCriteria().createBuilder();
    Criterion courseIdCriterion = criterionBuilder.equal("CourseId", courseId);
    // No RowStatus condition is added here, unlike the withUser variant, which adds cm.row_status
    // = 0.
    query.getCriteria().add(courseIdCriterion); 
    query.setSingleObject(true);
    return super.loadList(query, con);
  }

 /**
 * Loads all the <code>CourseMembership</code> objects from the 
 * database with the given course id and any of the given roles.
 * @param courseId Id course id
 * @param roles course roles used to filter
 * @throws KeyNotFoundException 
 * @throws PersistenceException 
 * 
 */
	@Override
	public List<CourseMembership> loadByCourseIdAndRoles(Id courseId, List<CourseMembership.Role> roles)
	    throws KeyNotFoundException, PersistenceException
	{	  
	  return loadByCourseIdAndRoles(courseId, roles, null);
	}
	
	/**
	 * Loads all the <code>CourseMembership</code> objects from the 
	 * database with the given course id, course role.
	 * @param courseId Id course id
	 * @param roles course roles used to filter
	 * @param con Connection database connection
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 * 
	 */
	@Override
	public List<CourseMembership> loadByCourseIdAndRoles(Id courseId, List<CourseMembership.Role> roles, Connection con)
	    throws KeyNotFoundException, PersistenceException
	{
	  SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
	  Criteria crit = query.getCriteria();
	  crit.add(crit.equal("CourseId", courseId));
	  crit.add(crit.equal("RowStatus", Integer.valueOf(0)));
    // Roles are compared by identifier, so the Role enums must map to stored identifiers through
    // getRoleIdentifers.
    crit.add(crit.in("Role", CourseMembership.getRoleIdentifers(roles).toArray()));
	  query.addOrderBy("EnrollmentDate");
	  return super.loadList(query, con);
	}

	
	
  @Override
  public List<CourseMembership> loadByCourseAndGroupId(Id courseId, Id groupId) 
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseAndGroupId(courseId, groupId, null);
  }
  
  @Override
  public List<CourseMembership> loadByCourseAndGroupId(
      Id courseId, Id groupId, Connection con) 
    throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "cu");
    // Joins group memberships to course memberships through courseMembershipId, so only members of
    // the given group come back, restricted to the given course.
    SimpleJoinQuery.Join gMJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP, "gm", 
                 "courseMembershipId", "id", false);
    // The group condition is attached to the join itself rather than to the main criteria.
    gMJoin.getCriteria().add(gMJoin.getCriteria().equal("groupId", groupId));
    
    CriterionBuilder criterionBuilder = query.getCriteria().createBuilder();
    Criterion courseIdCriterion = criterionBuilder.equal("CourseId", courseId);
    // No RowStatus filter is applied on either table here.
    query.getCriteria().add(courseIdCriterion); 
    query.setSingleObject(true);
    return super.loadList(query, con);
  }

  
	/**
	 * Loads a <code>CourseMembership</code> objects from the 
	 * database with the given course id, user id.
	 * @param courseId Id course id
	 * @param userId Id user id
	 * @throws KeyNotFoundException 
	 * @throws PersistenceException 
	 * 
	 */
	@Override
	public CourseMembership loadByCourseAndUserId(Id courseId, Id userId)
	    throws KeyNotFoundException, PersistenceException
	{
    return loadByCourseAndUserId(courseId, userId, null, false, false);
	}

  @Override
  public boolean isCourseUserExplicitlyDisabled(Id courseId, Id userId)
  {
    try
    {
      // Returns true only when a membership row for this course and user exists with RowStatus 2.
      // Any persistence failure, not just a missing row, is reported as false, so callers cannot
      // tell "not disabled" from "lookup failed".
      loadByCourseUserStatusAvailable(courseId, userId, null, false, 2);
      return true;
    }
    catch(KeyNotFoundException ex)
    {
      return false;
    } catch (PersistenceException ex)
    {
      return false;
    }

  }
	/**
   * Loads a <code>CourseMembership</code> objects from the 
   * database with the given course id, user id and connection object.
   * @param courseId Id course id
   * @param userId Id user id
   * @param con Connection database connection
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   * 
   */
  @Override
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseAndUserId(courseId, userId, con, false, false);
  }
  

  @Override
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con, boolean withUser)
      throws KeyNotFoundException, PersistenceException
  {
          
    return loadByCourseAndUserId(courseId, userId, con, withUser, false);
  }
  
  
  @Override
  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId, Connection con, boolean withUser, boolean onlyAvailable)
      throws KeyNotFoundException, PersistenceException
  {
    // The withUser path ignores onlyAvailable and always matches only on course, user and
    // RowStatus 0. onlyAvailable is honoured only in the plain lookup below.
    if(withUser)
    {
      LoadByCourseIdAndUserIdHeavyQuery query =
        new LoadByCourseIdAndUserIdHeavyQuery(courseId, userId);
      return super.loadObject(query, con);
    }

    // Ordinary lookups always ask for RowStatus 0, so this shares the private helper with
    // isCourseUserExplicitlyDisabled, which asks for status 2.
    return loadByCourseUserStatusAvailable(courseId, userId, con, onlyAvailable, 0);
  }

  /**
   * Expects exactly one matching row. loadObject raises KeyNotFoundException when none matches,
   * and callers such as isCourseUserExplicitlyDisabled depend on that.
   */
  private CourseMembership loadByCourseUserStatusAvailable(Id courseId, Id userId, Connection con, boolean onlyAvailable, int row_status) throws KeyNotFoundException, PersistenceException
  {
    // find the membership of the user in the course with the given row status
    SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.addWhere("UserId", userId);
    query.addWhere("RowStatus", row_status);
    if(onlyAvailable) {
      query.addWhere("IsAvailable", Boolean.TRUE);
    }
    return super.loadObject(query, con);
  }

  
	
	/**
	 * Returns the instructors for the specificed user through course membership.
	 * <p>
	 * Returned map keys use the course identifier, the value is a list of instructor user objects.
	 * <p>
	 * @param userId Id user identifier
	 * @return the instructors keyed by course id
	 * @throws PersistenceException if db opertion fails
	 */
	@Override
	public Map<Id, List<User>> loadInstructorsByUser(Id userId) throws PersistenceException
	{
      return loadInstructorsByUser(userId, null);
	}

  /**
	 * Returns the instructors for the student.
	 * <p>
	 * Returned map keys use the course identifier, the value is a list of instructor user objects.
	 * <p>
	 * @param userId Id user identifier
	 * @param con Connection database connection
	 * @return the instructors keyed by course id
	 * @throws PersistenceException if db opertion fails
	 */
	@Override
	public Map<Id, List<User>> loadInstructorsByUser(Id userId, Connection con) throws PersistenceException
	{
	  // Result maps each course id to the instructors of that course. A course in which the user
	  // has memberships but no instructor-like members gets no entry at all.
	  Map<Id, List<User>> map = new HashMap<Id, List<User>>();
      LoadInstructorsByUserQuery query = new LoadInstructorsByUserQuery(userId);
      List<CourseMembership> courseMems = super.loadList(query, con);
      
      //sort 
      InstructorNameComparator comparator = new InstructorNameComparator(true);
      // Sorting happens before grouping, so each per-course list comes out in ascending
      // family-name order. Collections.sort is stable, so the SQL order by course is kept among
      // members with equal family names. The comparator throws IllegalArgumentException if any
      // membership lacks its user.
      Collections.sort(courseMems, comparator);

      
      for(int i=0; i<courseMems.size(); i++) {
        CourseMembership courseMem = courseMems.get(i);
        Id courseId = courseMem.getCourseId();
        User instructor = courseMem.getUser();
          
        // The list is created on first sight of a course and stored back each time, so later
        // memberships of the same course append to the same list.
        List<User> instrNameList = map.get(courseId);
        if(instrNameList == null)
        {
          instrNameList = new ArrayList<User>();
        }
        instrNameList.add(instructor);
        
        map.put(courseId, instrNameList);
      }

      return map;
	}

  private static class InstructorNameComparator extends BaseComparator<CourseMembership>
  {
    /**
     * Kept because BaseComparator instances are serializable.
     */
    private static final long serialVersionUID = -2913636010632717834L;
    
    public InstructorNameComparator(boolean ascending)
    {
      super(ascending);
    }

    @Override
    protected int doCompare(CourseMembership o1, CourseMembership o2)
        throws ClassCastException, IllegalArgumentException
    {
      CourseMembership cm1 = (CourseMembership)(o1);
      CourseMembership cm2 = (CourseMembership)(o2);
      
      User user1 = cm1.getUser();
      User user2 = cm2.getUser();
      
      // Memberships loaded without their user cannot be compared, so the comparator refuses them
      // rather than ordering them arbitrarily.
      if(user1 == null || user2 == null)
        throw new IllegalArgumentException();
      
      String lastname1 = user1.getFamilyName();
      String lastname2 = user2.getFamilyName();
      
      // Comparison is on family name only, locale-aware, through LocalizationUtil; the third
      // argument is passed as true. Given names are not used to break ties.
      return LocalizationUtil.compareStrings(lastname1, lastname2, true);
    }
    
  }

   /**
   * Executes a query that will retrieve a CourseMembership object
   * with contained child User object when unmarshalled.
   */
  private static class LoadByIdHeavyQuery extends UnmarshallSelectQuery
  {
    /**
     * Starts unset, so the assertIsSet check in prepareStatement catches a null-free but unset id.
     */
    Id _id = Id.UNSET_ID;
    
    public LoadByIdHeavyQuery(Id id)
    {
      _id = id;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws KeyNotFoundException, SQLException 
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");
      sql.append(" WHERE cm.pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      // The id is checked before the statement is prepared, so an unset id fails without touching
      // the database.
      _id.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // This is parameter 1, the only placeholder, which is cm.pk1.
      Bb5Util.setId(stmt, 1, _id);
      return stmt; 
    }
  }
  
  /**
   * Executes a query that will retrieve a CourseMembership object
   * with contained child User object when unmarshalled.
   */
  private static class LoadByUserIdHeavyQuery extends UnmarshallSelectQuery
  {
    /**
     * Starts unset, so assertIsSet rejects a query built without a real user id.
     */
    Id _userId = Id.UNSET_ID; 
    boolean _onlyAvailable = false; 
  
    
    public LoadByUserIdHeavyQuery(Id userId, boolean onlyAvailable)
    {
      _userId = userId;
      _onlyAvailable = onlyAvailable;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws KeyNotFoundException, SQLException 
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");
      sql.append(" WHERE cm.users_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      // Adds a literal 'Y' test for availability, matching the IsAvailable filter used in the
      // plain path.
      if(_onlyAvailable) {
        sql.append("       AND cm.available_ind = 'Y'");
      }
      sql.append("       AND cm.users_pk1 = u.pk1");
      sql.append(" ORDER BY cm.enrollment_date");
      // An unset user id is rejected before any SQL runs.
      _userId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _userId);
      return stmt; 
    }
  }

 /**
   * Executes a query that will retrieve a CourseMembership object
   * with contained child User object when unmarshalled.
   */
  private static class LoadByCourseIdHeavyQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID; 
    
    public LoadByCourseIdHeavyQuery(Id courseId)
    {
      _courseId = courseId;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws KeyNotFoundException, SQLException 
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");
      sql.append(" WHERE cm.crsmain_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      sql.append(" ORDER BY cm.enrollment_date");
      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt; 
    }
  }
  
  
 /**
   * Executes a query that will retrieve a CourseMembership object
   * with contained child User object when unmarshalled.
   */
  private static class LoadByCourseIdLiteQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID; 
    
    public LoadByCourseIdLiteQuery(Id courseId)
    {
      _courseId = courseId;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMapLite.MAP, "u");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws KeyNotFoundException, SQLException 
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMapLite.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMapLite.MAP.getTableName() + " u");
      sql.append(" WHERE cm.crsmain_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      // Unlike the heavy queries, this also drops users whose account is not available.
      sql.append("       AND u.available_ind = 'Y'");
      sql.append(" ORDER BY cm.enrollment_date");
      // An unset course id is rejected before the statement is prepared.
      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt; 
    }
  }
  
 /**
   * Executes a query that will retrieve a CourseMembership object
   * with contained child User object when unmarshalled.
   */
  private static class LoadByCourseIdAndRoleHeavyQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID;
    CourseMembership.Role _role = null; 
    
    public LoadByCourseIdAndRoleHeavyQuery(Id courseId, CourseMembership.Role role)
    {
      _courseId = courseId;
      _role = role;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws SQLException, PersistenceException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");
      sql.append(" WHERE cm.crsmain_pk1 = ?");
      // The role goes in as placeholder 2, after the course id, in the order the SQL lists them.
      sql.append("       AND cm.role = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      sql.append(" ORDER BY cm.enrollment_date");
      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      // The role identifier is bound as a national string, with a flag set when the database is
      // Oracle. _role must be set, or this call fails.
      DbUtil.setNString(stmt, 2, _role.getIdentifier(), _bbDatabase.isOracle());
      return stmt; 
    }
  }

  
  /**
   * Executes a query that will retrieve a CourseMembership objects for instructors
   * with contained child User object when unmarshalled.
   */
  private static class LoadByCourseIdAndInstructorFlagHeavyQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID; 
    
    public LoadByCourseIdAndInstructorFlagHeavyQuery(Id courseId)
    {
      _courseId = courseId;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws SQLException, PersistenceException 
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u, ");
      sql.append("      " + CourseRoleDbMap.MAP.getTableName() + " cr ");
      sql.append(" WHERE cm.crsmain_pk1 = ?");
      // Only roles flagged as acting as instructor are kept. Memberships whose role has no
      // course-role row are dropped by the join.
      sql.append("       AND cr.act_as_instructor_ind = 'Y'");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      sql.append("       AND cm.role = cr.course_role");
      sql.append(" ORDER BY cm.enrollment_date");
      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt; 
    }
  }

  
  /**
   * Executes a query that will retrieve a CourseMembership object
   * with contained child User object when unmarshalled.
   */
  private static class LoadByCourseIdAndUserIdHeavyQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;
    
    public LoadByCourseIdAndUserIdHeavyQuery(Id courseId, Id userId)
    {
      _courseId = courseId;
      _userId = userId;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseMembershipDbMap.MAP, "cm");
      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws KeyNotFoundException, SQLException 
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u");
      // The user id comes first in the SQL, so parameter 1 is the user and parameter 2 the course.
      // Swapping the setId calls below would silently match nothing.
      sql.append(" WHERE cm.users_pk1 = ?");
      sql.append("       AND cm.crsmain_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      _courseId.assertIsSet();
      _userId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Binding order mirrors the WHERE clause: user id first, then course id.
      Bb5Util.setId(stmt, 1, _userId);
      Bb5Util.setId(stmt, 2, _courseId);
      return stmt; 
    }
  }

  
  /**
   * Loads the instructor-like memberships of every course the given user belongs to, each with a
   * reduced User holding only id, family name and given name. The user's own membership is
   * included whenever the user's role acts as instructor.
   */
  private static class LoadInstructorsByUserQuery extends UnmarshallSelectQuery
  {
    //we only need a subset of users column (id, familyName, givenName);
    DbObjectMap _instrMap;
    DbObjectMap _courseMemMap;
    String[] _userFields = {"id", "FamilyName", "GivenName"};
    /**
     * These field lists limit what the filtered maps unmarshal. They must stay in step with the
     * column list built in prepareStatement, or fields will be read from missing or wrong columns.
     */
    String[] _courseMemFields = {"id", "UserId", "CourseId", "DataSourceId", "Role"};

    Id _userId;
        
    LoadInstructorsByUserQuery(Id userId)
    {
      // Limits the nested user to the three listed fields, so instructors in the result carry no
      // other user data.
      _instrMap = new FilteredDbObjectMap(UserDbMap.MAP, _userFields);
      _courseMemMap = new FilteredDbObjectMap(CourseMembershipDbMap.MAP, _courseMemFields);
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // An empty alias is used because prepareStatement writes its own column list rather than
      // asking the maps for aliased select SQL.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_courseMemMap, "");
      um.addNestedMapping("User", _instrMap, "");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) 
      throws SQLException, PersistenceException 
    {
      StringBuilder sql = new StringBuilder();
      // The column order here, membership then user, must line up with the filtered maps set up in
      // the constructor.
      sql.append("SELECT cm.pk1, cm.users_pk1, cm.crsmain_pk1, cm.data_src_pk1, cm.role,");
      sql.append(" u.pk1, u.firstname, u.lastname ");
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u,");
      sql.append("      " + CourseRoleDbMap.MAP.getTableName() + " cr ");
      sql.append(" WHERE cr.act_as_instructor_ind = 'Y'");
      sql.append(" AND u.row_status = 0");
      sql.append(" AND cm.row_status = 0");
      sql.append(" AND cm.users_pk1 = u.pk1");
      sql.append(" AND cm.role = cr.course_role");
      // The subquery matches every membership row of the user, with no RowStatus filter, so
      // courses reached through a non-zero-status membership still contribute instructors. The
      // outer rows themselves are limited to status 0 for both membership and user.
      sql.append(" AND cm.crsmain_pk1 in");
      sql.append(" (SELECT crsmain_pk1 FROM " + CourseMembershipDbMap.MAP.getTableName());
      sql.append(" WHERE users_pk1 = ?)");
      // This ordering by course is later replaced by the family-name sort in
      // loadInstructorsByUser. Only ties keep the course order.
      sql.append(" ORDER BY cm.crsmain_pk1");
      
      // An unset user id fails here, before the statement is prepared.
      _userId.assertIsSet();
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _userId);
      
      return stmt; 
    }
  }
}
