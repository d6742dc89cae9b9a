package blackboard.platform.security.persist.impl;

import blackboard.data.course.CourseMembership;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * The implementation class for CourseRoleDbLoader
 */
public class CourseRoleDbLoaderImpl extends NewBaseDbLoader<CourseRole> implements CourseRoleDbLoader
{
  /**
   * Loads a CourseRole by its surrogate key
   */
  public CourseRole loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads a CourseRole by its surrogate key
   */
  public CourseRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Loads a List of Course Roles by an array of Ids
   * 
   * @param ids
   * @return List of CourseRole
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<CourseRole> loadByIds(List<Id> ids) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(CourseRoleDbMap.MAP);
    // The id list is converted to an array for the IN criterion; each Id becomes one bound value
    // of the clause.
    q.getCriteria().add(q.getCriteria().in("id", ids.toArray()));
    List<CourseRole> courseRoles = super.loadList(q, null);
    return courseRoles;
  }

  /**
   * Loads Course Roles that act as instructor
   * 
   * @return List of CourseRole
   * @throws PersistenceException
   */
  public List<CourseRole> loadAllInstructorRoles() throws PersistenceException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(CourseRoleDbMap.MAP);
    // Filters on the mapped property name from CourseRoleDbMap, not the column name
    // act_as_instructor_ind.
    q.getCriteria().add(q.getCriteria().equal("IsActAsInstructor", Boolean.TRUE));
    List<CourseRole> courseRoles = super.loadList(q, null);
    return courseRoles;
  }

  /**
   * Loads a CourseRole by its identifier
   */
  public CourseRole loadByIdentifier(String strIdentifier) throws KeyNotFoundException, PersistenceException
  {
    return loadByIdentifier(strIdentifier, null);
  }

  /**
   * Loads a CourseRole by its identifier
   */
  public CourseRole loadByIdentifier(String strIdentifier, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Results are cached per identifier under the "CourseRoleDbLoader" loader name, which is the
    // same name refreshCache filters on and the persister refreshes after every write; renaming it
    // here alone would leave stale roles served after edits.
    CacheEh cache = _pm.getCache();
    CacheKey ck = new CacheKey("CourseRoleDbLoader", "loadByIdentifier");
    ck.addParameter(strIdentifier);
    
    CourseRole value = null;
    try
    {
      // A cache read failure is raised unchecked rather than as PersistenceException, so callers
      // handling only the declared exceptions will not catch it.
      value = (CourseRole)cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Error retrieving object from the cache", e);
    }
    
    // A null from the cache is treated as a miss, so the database is queried and the result stored
    // on every call until an entry is added.
    if (null == value)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleDbMap.MAP);
      query.addWhere("Identifier", strIdentifier);
      // loadObject is expected to throw KeyNotFoundException when no row matches, so a missing
      // identifier leaves the cache untouched and is looked up again next time.
      value = super.loadObject(query, con);
      
      try
      {
        // Only a successful load reaches this point; the cached object is the same instance later
        // returned to other callers.
        cache.addEntry(ck, value);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }

    return value;
  }

  /**
   * Loads a CourseRole by its CourseMembership.Role value
   * 
   * @param crsRole the CourseMembership.Role whose associated CourseRole is to
   *        be loaded
   * @return the CourseRole associated with the given CourseMembership.Role
   *         value
   * @throws KeyNotFoundException if no CourseRole is associated with the given
   *         CourseMembership.Role value
   * @throws PersistenceException
   */
  public final CourseRole loadByCourseRole(CourseMembership.Role crsRole) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByCourseRole(crsRole, null);
  }

  /**
   * Loads a CourseRole by its CourseMembership.Role value
   * 
   * @param crsRole the CourseMembership.Role whose associated CourseRole is to
   *        be loaded
   * @param con the Connection to use
   * @return the CourseRole associated with the given CourseMembership.Role
   *         value
   * @throws KeyNotFoundException if no CourseRole is associated with the given
   *         CourseMembership.Role value
   */
  public final CourseRole loadByCourseRole(CourseMembership.Role crsRole, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // The role enum is turned into its identifier string so that lookups share the identifier
    // cache with loadByIdentifier.
    String strIdentifier = crsRole.getIdentifier();
    return loadByIdentifier(strIdentifier, con);
  }
  
  /**
   * Loads CourseRoles that have an entitlement directly associated with them
   * 
   * @param uid the entitlement's UID
   * @return a List of CourseRole objects
   * @throws PersistenceException
   */
  public List<CourseRole> loadWithEntitlement(String uid) throws PersistenceException
  {
    return loadWithEntitlement(uid, null);
  }

  /**
   * Loads CourseRoles that have an entitlement directly associated with them
   * 
   * @param uid the entitlement's UID
   * @param con the Connection to use
   * @return a List of CourseRole objects
   * @throws PersistenceException
   */
  public List<CourseRole> loadWithEntitlement(String uid, Connection con) throws PersistenceException
  {
    LoadWithEntitlementQuery query = new LoadWithEntitlementQuery(uid);
    return super.loadList(query, con);
  }

  /**
   * Retrieves all the course roles
   * 
   * @return List of CourseRole
   */
  public List<CourseRole> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

  /**
   * Retrieves all the course roles --consider using other methods from the
   * interface
   * 
   * @return List of CourseRole
   */
  public List<CourseRole> loadAll(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleDbMap.MAP);
    return super.loadList(query, con);
  }

  /**
   * Load all course roles available to course memberships in a course
   * 
   * @return List of CourseRole
   * @throws PersistenceException
   */
  public List<CourseRole> loadAllCourses() throws PersistenceException
  {
    Object[] types = {CourseRole.RoleAvailability.Both, CourseRole.RoleAvailability.Course};
    SimpleSelectQuery q = new SimpleSelectQuery(CourseRoleDbMap.MAP);
    // Roles flagged Both are included so a role usable in both courses and organizations appears
    // in the course list as well.
    q.getCriteria().add(q.getCriteria().in("CourseOrgFlag", types));
    List<CourseRole> courseRoles = super.loadList(q, null);
    return courseRoles;
  }

  /**
   * Retrieve all the course roles available to course memberships in an
   * organization.
   * 
   * @return List of CourseRole
   * @throws PersistenceException
   */
  public List<CourseRole> loadAllOrgs() throws PersistenceException
  {
    // get organization role types
    Object[] types = {CourseRole.RoleAvailability.Both, CourseRole.RoleAvailability.Organization};
    SimpleSelectQuery q = new SimpleSelectQuery(CourseRoleDbMap.MAP);
    // Mirrors loadAllCourses: Both plus Organization, so shared roles show up in both lists.
    q.getCriteria().add(q.getCriteria().in("CourseOrgFlag", types));
    List<CourseRole> courseRoles = super.loadList(q, null);
    return courseRoles;
  }
  
  /**
   * Load all Course roles that can be removed.
   * 
   * @return The list of CourseRole objects
   * @throws PersistenceException 
   */
  public List<CourseRole> loadRemovable() throws PersistenceException
  {
    // The removable list is cached as a single entry whose key parameter is fixed, so every caller
    // shares one cached list until the loader is refreshed.
    CacheEh cache = _pm.getCache();
    CacheKey ck = new CacheKey("CourseRoleDbLoader", "loadRemovable");
    ck.addParameter("loadRemovable");
    
    List<CourseRole> courseRoles = null;
    try
    {
      // The cast is unchecked; the entry under this key is only ever written below as a List of
      // CourseRole.
      courseRoles = (List<CourseRole>)cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Error retrieving list of removable course roles from cache.", e);
    }
    
    if (null == courseRoles)
    {
      SimpleSelectQuery q = new SimpleSelectQuery(CourseRoleDbMap.MAP);
      q.addWhere("IsRemovable", true);
      courseRoles = super.loadList(q, null);
      
      try
      {
        cache.addEntry(ck, courseRoles);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error adding removable course roles to cache.", e);
      }
    }
    return courseRoles;
  }

  /**
   * Load all custom course roles
   * 
   * @return List of CourseRole
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<CourseRole> loadAllCustomCourseRoles() throws KeyNotFoundException, PersistenceException
  {
    Object[] types = {CourseRole.RoleAvailability.Both, CourseRole.RoleAvailability.Course};
    
    SimpleSelectQuery q = new SimpleSelectQuery(CourseRoleDbMap.MAP);
    // Unlike loadRemovable, this query is not cached and is narrowed to roles available in
    // courses.
    q.getCriteria().add(q.getCriteria().equal("IsRemovable", Boolean.TRUE));
    q.getCriteria().add(q.getCriteria().in("CourseOrgFlag", types));
    
    List<CourseRole> courseRoles = super.loadList(q, null);
    return courseRoles;
  }

  /**
   * Load all custom course roles for organizations
   * 
   * @return List of CourseRole
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<CourseRole> loadAllCustomOrgRoles() throws KeyNotFoundException, PersistenceException
  {
    Object[] types = {CourseRole.RoleAvailability.Both, CourseRole.RoleAvailability.Organization};
    
    SimpleSelectQuery q = new SimpleSelectQuery(CourseRoleDbMap.MAP);
    q.getCriteria().add(q.getCriteria().in("CourseOrgFlag", types));
    q.addWhere("IsRemovable", true);
    
    List<CourseRole> courseRoles = super.loadList(q, null);
    return courseRoles;
  }

  /**
   * Refresh all the entries in the cache from the database
   */
  public void refreshCache()
  {
    // Clears every cache entry recorded for the "CourseRoleDbLoader" loader, covering both the
    // identifier lookups and the removable list.
    FilterCacheByLoader filter = new FilterCacheByLoader("CourseRoleDbLoader");
    _pm.getCache().clear(filter);
  }

  /**
   * Get the filename for the cache
   */
  public String getCacheFileName()
  {
    return "course_roles_hashref.db";
  }

  /**
   * Query class for loadWithEntitlement
   */
  private static class LoadWithEntitlementQuery extends UnmarshallSelectQuery
  {
    String _uid = null;
    
    protected LoadWithEntitlementQuery(String uid)
    {
      _uid = uid;
    }
    
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CourseRoleDbMap.MAP, "cr");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseRoleDbMap.MAP.getSelectColumnListSql("cr"));
      // The two tables are joined in the WHERE clause below; the "cr" alias must match the one
      // given to the unmarshaller in createUnmarshaller.
      sql.append(" FROM " + CourseRoleDbMap.MAP.getTableName() + " cr,");
      sql.append("      " + CourseRoleEntitlementDbMap.MAP.getTableName() + " cre");
      // Joins on the role identifier column, not on pk1, since the entitlement table stores the
      // course_role string.
      sql.append(" WHERE cr.course_role = cre.course_role");
      sql.append("   AND cre.entitlement_uid = ?");
      // Ordering by identifier gives callers a stable, repeatable list order.
      sql.append(" ORDER BY cr.course_role");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The UID is bound as a parameter rather than concatenated into the SQL text.
      DbUtil.setString(stmt, 1, _uid);
      return stmt;
    }
  }
}
