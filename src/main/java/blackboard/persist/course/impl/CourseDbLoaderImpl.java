/*
 * Loads Course objects from the course table. Light single-course lookups by id, course id and
 * batch uid read a shared CourseCache first and fall back to SQL on a miss; list loads always
 * query the database. Each load builds one of the nested query classes and passes it, with an
 * optional connection, to the inherited loadObject or loadList, where the query's unmarshaller
 * turns rows into Course objects. Heavy loads also join button style and cartridge rows through
 * outer joins, and fillInTheRest then adds classification and registry through other loaders. Most
 * queries keep only rows with row_status 0 unless an ignore-row-status flag is passed, and the SQL
 * differs between SQL Server and the Oracle-style branch in join syntax and date functions.
 */
package blackboard.persist.course.impl;

import blackboard.base.BbList;
import blackboard.base.FilteringIterator;
import blackboard.data.ValidationException;
import blackboard.data.course.Classification;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.registry.Registry;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ClassificationDbLoader;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseSearch;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.persist.impl.CourseRoleDbMap;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Database Loader implementation for {@link Course}.
 */
public class CourseDbLoaderImpl extends NewBaseDbLoader<Course> implements CourseDbLoaderEx, CachingLoader
{
  /**
   * Empties the shared course cache, so the next light load of any course reads from the database
   * again. Any exception thrown by the cache is rethrown wrapped in a PersistenceException.
   */
  @Override
  public void refreshCache() throws PersistenceException
  {
    CourseCache courseCache = CourseCache.getInstance();  
    try
    {    
      courseCache.flushAllCourses();
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error flusing courses from cache. ", e);
    }
  }
  
  /**
   * Returns the fixed name "course_main" as this loader's cache file name.
   */
  @Override
  public String getCacheFileName()
  {
    return "course_main";
  }

  /**
   * @see CourseDbLoader#loadById(Id)
   */
  @Override
  public final Course loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    // The public loadById overloads fill in their defaults step by step: a null connection, then a
    // light load, then honouring row status. All of them end in the four-argument private method.
    return loadById(id, null);
  }

  /**
   * @see CourseDbLoader#loadById(Id, Connection)
   */
  @Override
  public final Course loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, con, false);
  }

  /**
   * @see CourseDbLoader#loadById(Id, Connection, boolean)
   */
  @Override
  public final Course loadById(Id id,
                               Connection con,
                               boolean bHeavy)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, con, bHeavy, false);
  }

  /**
   * @see CourseDbLoader#loadByIdIgnoreRowStatus(Id)
   */
  @Override
  public final Course loadByIdIgnoreRowStatus(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    // Takes the same light path as loadById, but ignoreRowStatus is true. The database fallback
    // can therefore match deleted rows, and a course found that way is not written to the cache.
    return loadById(id, null, false, true);
  }
  
  /**
   * Loads a course by id, from the cache when a light load is requested.
   */
  private final Course loadById(Id id,
                                Connection con,
                                boolean bHeavy,
                                boolean ignoreRowStatus)
     throws KeyNotFoundException, PersistenceException
  {
    // Heavy loads never read or write the cache. The joined row is unmarshalled with its nested
    // button style and cartridge, and fillInTheRest then adds classification and registry on the
    // same connection.
    if ( bHeavy )
    {
      HeavyLoadByIdQuery query = new HeavyLoadByIdQuery( id, ignoreRowStatus );
      Course course = super.loadObject(query, con );
      return fillInTheRest( course, con );
    }

    CourseCache courseCache = CourseCache.getInstance();
    Course course = null;

    try
    {
      // The cache is keyed here by the id's external string form. An exception from the cache
      // becomes a PersistenceException; it does not fall back to the database.
      course = courseCache.getCourseById(id.toExternalString());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving Course from Cache.", e);
    }

    // A cache hit is returned even when ignoreRowStatus is true, because the cache is read before
    // the flag is looked at.
    if (course != null)
    {
      return course;
    }
    else
    {
      // On a miss, a simple query on the course map filters by primary key. Unless row status is
      // ignored, it also requires RowStatus 0.
      SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
      query.addWhere("id", id);
      if(ignoreRowStatus == false) 
        query.addWhere("RowStatus", 0);
  
      course = super.loadObject(query, con);
  
      if (course != null && !ignoreRowStatus)
      {
        // A course loaded while ignoring row status is not cached, so later light lookups by id
        // or course id cannot return a deleted row from the cache.
        courseCache.putCourseInCache(course);
      }
  
      return course;
    }
  }

  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#loadByCourseId(java.lang.String)
   */
  @Override
  public Course loadByCourseId(String courseId) throws KeyNotFoundException, PersistenceException {
    return loadByCourseId(courseId, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#loadByCourseId(java.lang.String, java.sql.Connection)
   */
  @Override
  public Course loadByCourseId(String courseId, Connection con) throws KeyNotFoundException, PersistenceException {
    return loadByCourseId(courseId, con, false);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#loadByCourseIdIgnoreRowStatus(java.lang.String)
   */
  @Override
  public Course loadByCourseIdIgnoreRowStatus(String courseId) throws KeyNotFoundException, PersistenceException {
    // Follows the same cache-first path as the other light lookups. On a miss, the lower_course_id
    // query leaves out the row_status condition, and the row it finds is not cached.
    return loadByCourseId(courseId, null, false, true);
  }

  /**
   * Connection-taking form of the row-status-ignoring lookup; loadSystemCourse uses it to pass its
   * own connection through.
   */
  public Course loadByCourseIdIgnoreRowStatus(String courseId, Connection con) throws KeyNotFoundException, PersistenceException {
    return loadByCourseId(courseId, con, false, true);
  }

  @Override
  public Course loadByCourseId(String courseId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException {
    return loadByCourseId(courseId, con, bHeavy, false);
  }

  private Course loadByCourseId(String courseId, Connection con, boolean bHeavy, boolean ignoreRowStatus) throws KeyNotFoundException, PersistenceException {

    // The heavy branch mirrors loadById. The joined query matches lower_course_id and honours the
    // ignore flag, and fillInTheRest completes the result without touching the cache.
    if ( bHeavy )
    {
      HeavyLoadByCourseIdQuery query = new HeavyLoadByCourseIdQuery( courseId, ignoreRowStatus );
      Course course = super.loadObject(query, con );
      return fillInTheRest( course, con );
    }

    CourseCache courseCache = CourseCache.getInstance();
    Course course = null;

    try
    {
      // The course id goes to the cache exactly as passed in, while the database fallback compares
      // it in lower case.
      course = courseCache.getCourseByCourseId(courseId);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving Course from Cache.", e);
    }

    if (course != null)
    {
      return course;
    }
    else
    {
      // On a cache miss the database is queried by lower_course_id. A course that is found is
      // cached for later lookups, unless it was loaded while ignoring row status.
      LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId, ignoreRowStatus);
      course = super.loadObject(query, con);
  
      if (course != null && !ignoreRowStatus)
      {
        courseCache.putCourseInCache(course);
      }
      
      return course;
    }

  }

  /**
   * Counts the active courses whose lower_course_id equals the given id in lower case. processRow
   * stores that single count as the query result. For example, "Bio101" is bound as "bio101" and
   * gives 1 when one active course has that id.
   */
  private static class LoadCourseCountQuery extends SelectQuery {
    String _courseId = null;
    
    public LoadCourseCountQuery(String courseId) {
      _courseId = courseId;
    }
    
    @Override
    protected void processRow(ResultSet rst)
    throws SQLException
    {
      // A count(*) without grouping returns a single row, so this runs once and the result is an
      // Integer.
      addResult(rst.getInt(1));
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT count(*) ");
      sql.append(
        " FROM " + CourseDbMap.MAP.getTableName() + " cm"
        );
      sql.append(
        " WHERE cm.lower_course_id = ?"
        );
      sql.append(
        "       AND cm.row_status = 0"
        );
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // toLowerCase uses the default locale. A null course id throws here before any query runs.
      stmt.setString(1, _courseId.toLowerCase());
      return stmt;
    }
    
    
  }

  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#doesCourseIdExist(java.lang.String)
   */
  @Override
  public boolean doesCourseIdExist(String courseId) {
    return doesCourseIdExist(courseId, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#doesCourseIdExist(java.lang.String, java.sql.Connection)
   */
  @Override
  public boolean doesCourseIdExist(String courseId, Connection con) { 
    // First, try to find the unique key in the cache
    CourseCache courseCache = CourseCache.getInstance();
  
    // A course found in the cache proves existence at once. A cache miss, or an exception from the
    // cache, goes on to the database count.
    try
    {
      Course course = courseCache.getCourseByCourseId(courseId);
      if (course != null) return true;
    }
    catch (Exception e)
    {
      // Stick with checking the database.
    }
    
    // Next check the database.
    try {
      // The query must be initialised with this loader's database and the persistence manager's
      // container before it runs. It is closed in the finally block whether execution succeeds or
      // fails.
      LoadCourseCountQuery q = null;
      try {
        q = new LoadCourseCountQuery(courseId);
        q.init(_bbDatabase, this._pm.getContainer());
        q.executeQuery(con);
        Integer count = (Integer)q.getResult();
        // A null count is reported as existing, the same as a positive count.
        if (count == null || count > 0) {
          return true;
        }
      }
      finally {
        if (q != null) { 
          q.close();
        }
      }
    }
    catch (Exception e) {
      
    }
    // Reached when the count is zero, and also when any exception is thrown while building,
    // running or closing the query, because the outer catch drops it.
    return false;
  }

  /**
   * @see CourseDbLoader#loadByUserId(Id)
   */
  @Override
  public final BbList<Course> loadByUserId(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, null);
  }

  /**
   * @see CourseDbLoader#loadByUserId(Id, Connection)
   */
  @Override
  public final BbList<Course> loadByUserId(Id userId,
                                           Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, con, false);
  }

  /**
   * @see CourseDbLoader#loadByUserId(Id, Connection, boolean)
   */
  @Override
  public final BbList<Course> loadByUserId(Id userId,
                                           Connection con,
                                           boolean bHeavy)
      throws KeyNotFoundException, PersistenceException
  {
    // The heavy variant joins button style and cartridge, then fills in classification and
    // registry for every course in the list. The light variant returns the course rows as they
    // come, ordered by course name. Neither path uses the cache.
    if ( bHeavy )
    {
      HeavyLoadByUserIdQuery query = new HeavyLoadByUserIdQuery(userId);
      BbList<Course> list = super.loadList(query, con );
      return fillInTheRest( list, con );
    }

    LoadByUserIdQuery query = new LoadByUserIdQuery(userId);
    return super.loadList(query, con);
  }

  /**
   * @see CourseDbLoader#loadByUserIdAndDirectEnrollments(Id)
   */
  @Override
  public final BbList<Course> loadByUserIdAndDirectEnrollments(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdAndDirectEnrollments(userId, null);
  }

  /**
   * @see CourseDbLoader#loadByUserIdAndDirectEnrollments(Id, Connection)
   */
  @Override
  public final BbList<Course> loadByUserIdAndDirectEnrollments(Id userId,
                                                               Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Starts from all active courses of the user, taken from the light loadByUserId.
    List<Course> courses = loadByUserId(userId, (Connection)null);

    FilteringIterator<Course> fi = new FilteringIterator<Course>(courses.iterator());

    // The user's memberships come from the default membership loader.
    // Course.createDirectEnrollmentFilter uses them to decide, course by course, whether a course
    // passes. The iterator yields only accepted courses, which are copied in order into a new
    // list.
    List<CourseMembership> membershipList = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId);

    fi.addFilter(Course.createDirectEnrollmentFilter(membershipList));

    BbList<Course> outCourses = new BbList<Course>();

    while(fi.hasNext())
    {
      outCourses.add(fi.next());
    }

    return outCourses;
  }

  /**
   * @see CourseDbLoader#loadByServiceLevelAndRoles(blackboard.persist.Id, blackboard.data.course.Course.ServiceLevel, java.util.List)
   */
  @Override
  public final BbList<Course> loadByServiceLevelAndRoles(Id userId,
                                                         Course.ServiceLevel serviceLevel,
                                                         List<CourseMembership.Role> roles)
    throws KeyNotFoundException, PersistenceException
  {
    LoadByServiceLevelAndRoles query = new LoadByServiceLevelAndRoles(userId, serviceLevel, roles);
    // Runs with a null connection. LoadByServiceLevelAndRoles sets the bind order and needs a
    // non-empty roles list.
    return super.loadList(query, null);
  }

  /**
   * @see CourseDbLoader#loadByUserIdAndCourseMembershipRole(Id, blackboard.data.course.CourseMembership.Role)
   */
  @Override
  public final BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdAndCourseMembershipRole(userId, role, null);
  }

  /**
   * @see CourseDbLoader#loadByUserIdAndCourseMembershipRole(Id, blackboard.data.course.CourseMembership.Role, Connection)
   */
  @Override
  public final BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role,
                                                                  Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdAndCourseMembershipRole(userId, role, con, false);
  }

  /**
   * @see CourseDbLoader#loadByUserIdAndCourseMembershipRole(Id, Role, Connection, boolean)
   */
  @Override
  public final BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId,
                                                                  CourseMembership.Role role,
                                                                  Connection con,
                                                                  boolean bHeavy)
           throws KeyNotFoundException, PersistenceException
  {
    // Same split as loadByUserId: the heavy query also joins button style and cartridge, and its
    // list is completed by fillInTheRest. Both queries add the role condition on the membership
    // row.
    if ( bHeavy )
    {
      HeavyLoadByUserIdAndCourseMembershipRoleQuery query = new HeavyLoadByUserIdAndCourseMembershipRoleQuery(userId,role);
      BbList<Course> list = super.loadList(query, con );
      return fillInTheRest( list, con );
    }

    LoadByUserIdAndCourseMembershipRoleQuery query = new LoadByUserIdAndCourseMembershipRoleQuery(userId,role);
    return super.loadList(query, con);
  }

  /**
   * @see CourseDbLoader#loadByUserIdForLearners(Id)
   */
  @Override
  public final BbList<Course> loadByUserIdForLearners(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdForLearners(userId, null);
  }

  /**
   * @see CourseDbLoader#loadByUserIdForLearners(Id, Connection)
   */
  @Override
  public final BbList<Course> loadByUserIdForLearners(Id userId,
                                                      Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdForLearners(userId, con, false);
  }

  /**
   * @see CourseDbLoader#loadByUserIdForLearners(Id, Connection, boolean)
   */
  @Override
  public final BbList<Course> loadByUserIdForLearners(Id userId,
                                                      Connection con,
                                                      boolean bHeavy)
      throws KeyNotFoundException, PersistenceException
  {
    // Both branches run the same joined query, which carries button style and cartridge. Only the
    // heavy branch adds classification and registry afterwards.
    if ( bHeavy )
    {
      HeavyLoadByUserIdForLearnersQuery query = new HeavyLoadByUserIdForLearnersQuery(userId);
      BbList<Course> list = super.loadList(query, con );
      return fillInTheRest( list, con );
    }

    HeavyLoadByUserIdForLearnersQuery query = new HeavyLoadByUserIdForLearnersQuery(userId);
    return super.loadList(query, con);
  }

  /**
   * @see CourseDbLoader#loadByBatchUid(String)
   */
  @Override
  public Course loadByBatchUid(String batchUid)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByBatchUid(batchUid, null);
  }

  /**
   * @see CourseDbLoader#loadByBatchUid(String, Connection)
   */
  @Override
  public Course loadByBatchUid(String batchUid, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByBatchUid(batchUid, con, false);
  }

  /**
   * @see CourseDbLoader#loadByBatchUid(String, Connection, boolean)
   */
  @Override
  public Course loadByBatchUid(String batchUid,
                               Connection con,
                               boolean bHeavy)
      throws KeyNotFoundException, PersistenceException
  {
    // A heavy load by batch uid skips the cache and requires row_status 0 in its SQL.
    if ( bHeavy )
    {
      HeavyLoadByBatchUidQuery query = new HeavyLoadByBatchUidQuery( batchUid );
      Course course = super.loadObject(query, con );
      return fillInTheRest( course, con );
    }

    CourseCache courseCache = CourseCache.getInstance();
    Course course = null;

    try
    {
      course = courseCache.getCourseByBatchUid(batchUid);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving Course from Cache.", e);
    }

    if (course != null)
    {
      return course;
    }
    else
    {
      // The light fallback filters only on BatchUid, with no RowStatus condition, and any course
      // it finds is put into the cache.
      SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
      query.addWhere("BatchUid", batchUid);
  
      course = super.loadObject(query, con);
  
      if (course != null)
      {
        courseCache.putCourseInCache(course);
      }
  
      return course;
    }
  }

  /**
   * @see CourseDbLoader#loadByDataSourceBatchUid(String)
   */
  @Override
  public BbList<Course> loadByDataSourceBatchUid(String dsBatchUid)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByDataSourceBatchUid(dsBatchUid, null);
  }

  /**
   * @see CourseDbLoader#loadByDataSourceBatchUid(String, Connection)
   */
  @Override
  public BbList<Course> loadByDataSourceBatchUid(String dsBatchUid,
                                                 Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Lists every course linked to the data source with this batch uid. Results are not cached.
    LoadByDataSourceBatchUidQuery query = new LoadByDataSourceBatchUidQuery(dsBatchUid);
    return super.loadList(query, con);
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadAllCourses()
   */
  @Override
  public BbList<Course> loadAllCourses() throws KeyNotFoundException, PersistenceException
  {
    return loadAllCourses(null);
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadAllCourses(java.sql.Connection)
   */
  @Override
  public BbList<Course> loadAllCourses(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Returns every course with RowStatus 0, read straight from the database with no cache
    // involved.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
    query.addWhere("RowStatus", 0);
    return super.loadList(query, con);
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadAllByServiceLevel(blackboard.data.course.Course.ServiceLevel)
   */
  @Override
  public BbList<Course> loadAllByServiceLevel(Course.ServiceLevel sLevel) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByServiceLevel(sLevel, null);
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadAllByServiceLevel(blackboard.data.course.Course.ServiceLevel, java.sql.Connection)
   */
  @Override
  public BbList<Course> loadAllByServiceLevel(Course.ServiceLevel sLevel, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
    // The two conditions are ANDed, so only active courses of that service level are listed.
    query.addWhere("ServiceLevelType", sLevel);
    query.addWhere("RowStatus", 0);

    return super.loadList(query, con);
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadByUserIdAndServiceLevel(blackboard.persist.Id, blackboard.data.course.Course.ServiceLevel)
   */
  @Override
  public BbList<Course> loadByUserIdAndServiceLevel(Id userId, Course.ServiceLevel sLevel) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdAndServiceLevel(userId, sLevel, null);
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadByUserIdAndServiceLevel(blackboard.persist.Id, blackboard.data.course.Course.ServiceLevel, java.sql.Connection)
   */
  @Override
  public BbList<Course> loadByUserIdAndServiceLevel(Id userId, Course.ServiceLevel sLevel, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Lists the active courses where the user has an active membership and the course has the
    // given service level, ordered by course name.
    LoadByUserIdAndServiceLevelQuery query = new LoadByUserIdAndServiceLevelQuery(userId, sLevel);
    return super.loadList(query, con);
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadSystemCourse()
   */
  @Override
  public Course loadSystemCourse() throws KeyNotFoundException, PersistenceException
  {
    return loadSystemCourse(null);
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadSystemCourse(java.sql.Connection)
   */
  @Override
  public Course loadSystemCourse(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Looks up the fixed course id "SYSTEM" while ignoring row status, so a soft-deleted system
    // course is still found. If a copy is in the cache, that copy is returned first.
    Course system = loadByCourseIdIgnoreRowStatus("SYSTEM", con);

    // The system course must always be available and active; repair and persist it if it is not.
    if (!system.getIsAvailable() || system.getBbAttributes().getInteger("RowStatus").intValue() != 0)
    {
      system.setIsAvailable(true);
      system.getBbAttributes().setInteger("RowStatus", 0);
      try
      {
        // Only ValidationException is caught, and it is only logged. The repaired in-memory course
        // is returned even when persisting failed. Any other exception from the persister
        // propagates to the caller.
        CourseDbPersister.Default.getInstance().persist(system);
      } catch (ValidationException e)
      {
        LogServiceFactory.getInstance().logError("Failed to make system course available", e);
      }
    }

    return system;
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadCourseAndInstructorListByServiceLevel(blackboard.data.course.Course.ServiceLevel)
   */
  @Override
  public BbList<Course> loadCourseAndInstructorListByServiceLevel(Course.ServiceLevel sLevel) throws KeyNotFoundException, PersistenceException
  {
    return loadCourseAndInstructorListByServiceLevel(sLevel, null);
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadCourseAndInstructorListByServiceLevel(blackboard.data.course.Course.ServiceLevel, java.sql.Connection)
   */
  @Override
  public BbList<Course> loadCourseAndInstructorListByServiceLevel(Course.ServiceLevel sLevel, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The query returns each course of the level once, with its instructors collected from the
    // joined user rows.
    LoadCourseAndInstructorListByServiceLevelQuery query = new LoadCourseAndInstructorListByServiceLevelQuery(sLevel);
    return super.loadList(query, con);
  }

  /**
   * Fill in the rest of the Course object fields, such as its Classification and registry.
   *
   * @param course
   * @param con
   * @return Course
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private Course fillInTheRest(Course course, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Classification
      Classification clf = null;
      Registry registry = null;

    // The classification is loaded only when the course's classification id is set. Otherwise clf
    // stays null, and the course's classification is set to null below.
    if (course.getClassificationId().isSet())
    {
      ClassificationDbLoader clLoader =
          (ClassificationDbLoader) getLoader("ClassificationDbLoader");
      clf = clLoader.loadById(course.getClassificationId(), con);
    }

    // registry
    CourseRegistryEntryDbLoader rLoader =
        (CourseRegistryEntryDbLoader) getLoader("CourseRegistryEntryDbLoader");
    // The registry is always loaded, keyed by the course's own id and read on the caller's
    // connection.
    registry = rLoader.loadRegistryByCourseId(course.getId(), con);

    course.setClassification(clf);
    course.setRegistry(registry);

    return course;
  }

  /**
   * Fill in the rest of the fields of every course in the list.
   *
   * @param courses
   * @param con
   *
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private BbList<Course> fillInTheRest(BbList<Course> courses, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Completes each course in place and returns the same list object it was given.
    Iterator<Course> i = courses.iterator();
    while (i.hasNext())
    {
      fillInTheRest(i.next(), con);
    }
    return courses;
  }

  /** (non-Javadoc)
   * @see CourseDbLoader#loadBySearchAndFilterCriteria(ServiceLevel, SearchCriteria, FilterCriteria, String, Id)
   */
  @Override
  public List<Course> loadBySearchAndFilterCriteria(Course.ServiceLevel serviceLevel,
                                                    SearchCriteria searchBy,
                                                    FilterCriteria filterBy,
                                                    String searchPhrase,
                                                    Id userId)
    throws KeyNotFoundException, PersistenceException {
    // Runs with a null connection. The query removes duplicate courses and attaches instructors,
    // so the list holds one entry per course, ordered by course id.
    LoadBySearchCritQuery query = new LoadBySearchCritQuery(serviceLevel, searchBy, filterBy, searchPhrase, userId);
    List<Course> list = super.loadList(query, null);
    return list;
  }

  /**
   * @see blackboard.persist.course.CourseDbLoader#loadTemplates()
   */
  @Override
  public BbList<Course> loadTemplates() throws KeyNotFoundException, PersistenceException { return loadTemplates(null); }
  /**
   * @see blackboard.persist.course.CourseDbLoader#loadTemplates(java.sql.Connection)
   */
  @Override
  public BbList<Course> loadTemplates(Connection con) throws KeyNotFoundException, PersistenceException {
    // Returns active courses that have an active course_registry entry with key is_template and
    // value Y.
    LoadTemplatesQuery query = new LoadTemplatesQuery();
    return super.loadList(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#loadByCourseSearch(blackboard.persist.course.CourseSearch)
   */
  @Override
  public List<Course> loadByCourseSearch(CourseSearch search) throws PersistenceException {
    // The CourseSearch builds its own query; this method only runs it, with a null connection.
    return super.loadList(search.getQuery(), (Connection)null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#loadByCourseCategoryId(blackboard.persist.Id)
   */
  @Override
  public BbList<Course> loadByCourseCategoryId(Id id) throws PersistenceException {
    return loadByCourseCategoryId(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#loadByCourseCategoryId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public BbList<Course> loadByCourseCategoryId(Id id, Connection con) throws PersistenceException {
    // Lists active courses linked to the gateway category whose date range includes today; see
    // LoadByCourseCategoryIdQuery.
    LoadByCourseCategoryIdQuery query = new LoadByCourseCategoryIdQuery(id);
    return super.loadList(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#loadByOrgCategoryId(blackboard.persist.Id)
   */
  @Override
  public BbList<Course> loadByOrgCategoryId(Id id) throws PersistenceException {
    return loadByOrgCategoryId(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.course.CourseDbLoader#loadByOrgCategoryId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public BbList<Course> loadByOrgCategoryId(Id id, Connection con) throws PersistenceException {
    // Lists active courses linked to the community category whose date range includes today; see
    // LoadByOrgCategoryIdQuery.
    LoadByOrgCategoryIdQuery query = new LoadByOrgCategoryIdQuery(id);
    return super.loadList(query, con);
  }

  /**
   * Implements a select query to load a single course by id along with all
   * its nested objects.
   *
   */
  private static class HeavyLoadByIdQuery extends UnmarshallSelectQuery
  {
    /**
     * Primary key to match. assertIsSet is called on it before the statement is prepared.
     */
    Id _id = null;
    /**
     * When true, the row_status 0 condition is left out, so deleted courses also match.
     */
    boolean _ignoreRowStatus = false;

    public HeavyLoadByIdQuery(Id id, boolean ignoreRowStatus)
    {
      _id = id;
      _ignoreRowStatus = ignoreRowStatus;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The course map reads the columns selected under the cm alias. The nested mappings fill the
      // ButtonStyle and Cartridge attributes from the bs and cr columns of the same row.
      DbBbObjectMapUnmarshaller um =
          new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "cm");
      um.addNestedMapping("ButtonStyle",
                          ButtonStyleDbMap.MAP,
                          "bs");
      um.addNestedMapping("Cartridge",
                          CartridgeDbMap.MAP,
                          "cr");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm") + ",");
      sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql("bs") + ",");
      sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql("cr"));

      // SQL Server gets ANSI LEFT JOINs; the other branch uses Oracle (+) outer-join markers. In
      // both, a course with no button style or cartridge still returns a row, with null nested
      // columns.
      if(getBbDatabase().isSqlServer())
      {
        sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm"
        );
        sql.append(
            "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName()
                + " bs ON cm.buttonstyles_pk1 = bs.pk1"
        );
        sql.append(
          "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1");
        sql.append(
          " WHERE cm.pk1 = ?"
        );
        
        if ( !_ignoreRowStatus )
          sql.append("       AND cm.row_status = 0");
      }
      else
      {       
        sql.append(
          " FROM " + CourseDbMap.MAP.getTableName()
              + " cm,"
        );

      sql.append(
          "      " + ButtonStyleDbMap.MAP.getTableName()
              + " bs,"
      );

      sql.append(
          "      " + CartridgeDbMap.MAP.getTableName()
              + " cr"
      );
      sql.append(
        " WHERE cm.pk1 = ?"
      );

      if ( !_ignoreRowStatus )
        sql.append("       AND cm.row_status = 0");

      sql.append(
        "       AND cm.buttonstyles_pk1 = bs.pk1 (+)" +
        "       AND cm.cartridge_pk1 = cr.pk1 (+)"
      );
    }
      // Checks that the id is set before preparing; Bb5Util.setId then binds it to the only
      // parameter.
      _id.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }
  }

  /**
   * Implements a select query to load a single course by external id string.
   *
   */
  private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    String _courseId = null;
    /**
     * When true, prepareStatement leaves out the row_status condition.
     */
    boolean _ignoreRowStatus;
    
    public LoadByCourseIdQuery(String courseId, boolean ignoreRowStatus)
    {
      _courseId = courseId;
      _ignoreRowStatus = ignoreRowStatus;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "cm");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm") );
      sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm");
      // Comparing lower_course_id with the lowercased input makes the lookup ignore case, so
      // "ENG-1" and "eng-1" find the same course.
      sql.append(" WHERE cm.lower_course_id = ?");
      if ( !_ignoreRowStatus )
        sql.append("       AND cm.row_status = 0");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setString(stmt, 1,_courseId.toLowerCase());
      return stmt;
    }
  }

  /**
   * Implements a select query to load a single course by external id string
   * along with its nested objects.
   *
   */
  private static class HeavyLoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    String _courseId = null;
    boolean _ignoreRowStatus = false;
    public HeavyLoadByCourseIdQuery(String courseId, boolean ignoreRowStatus)
    {
      _courseId = courseId;
      _ignoreRowStatus = ignoreRowStatus;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
          new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "cm");
      um.addNestedMapping("ButtonStyle",
                          ButtonStyleDbMap.MAP,
                          "bs");
      um.addNestedMapping("Cartridge",
                          CartridgeDbMap.MAP,
                          "cr");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm") + ",");
      sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql("bs") + ",");
      sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql("cr"));

      if(getBbDatabase().isSqlServer())
      {
        sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm"
        );
        sql.append(
          "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName()
              + " bs ON cm.buttonstyles_pk1 = bs.pk1"
        );
        sql.append(
          "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1");

        sql.append(
            " WHERE cm.lower_course_id = ?"
        );
        if(_ignoreRowStatus == false) 
          sql.append("       AND cm.row_status = 0");
      }
      else
      {
        sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm,"
        );

        sql.append(
            "      " + ButtonStyleDbMap.MAP.getTableName() + " bs,"
        );

        sql.append(
          "      " + CartridgeDbMap.MAP.getTableName() + " cr"
        );

        sql.append(
          " WHERE cm.lower_course_id = ?"
          + "       AND cm.buttonstyles_pk1 = bs.pk1 (+)" +
          "       AND cm.cartridge_pk1 = cr.pk1 (+)"
        );
        // Here row_status comes after the outer-join terms. Every term is ANDed, so the result is
        // the same as in the SQL Server branch.
        if(_ignoreRowStatus == false) 
          sql.append("       AND cm.row_status = 0");
      }
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setString(stmt, 1, _courseId.toLowerCase());
      return stmt;
    }
  }  

  /**
   * Implements a select query to load all the courses with a given user enrolled
   * in them, with a given course membership role.
   */
  private static class LoadByUserIdAndCourseMembershipRoleQuery
    extends UnmarshallSelectQuery
  {
    Id _userId = null;
    CourseMembership.Role _role = null;

    public LoadByUserIdAndCourseMembershipRoleQuery(Id userId,
                                                    CourseMembership.Role role)
    {
      _userId = userId;
      _role = role;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(CourseDbMap.MAP,
                                      "cm");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws PersistenceException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm"));
      sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm,");
      sql.append(
        "      " + CourseMembershipDbMap.MAP.getTableName() + " cu"
      );

      // An inner join through course_users. It returns only active courses where the user has an
      // active membership with the given role, ordered by course name.
      sql.append(" WHERE cu.users_pk1 = ?");
      sql.append("       AND cu.crsmain_pk1 = cm.pk1");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cu.role = ?");
      sql.append("       AND cu.row_status = 0");
      sql.append(" ORDER BY cm.course_name");

      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _userId);
      // The role identifier is parameter 2. The Oracle flag is passed so that DbUtil.setNString
      // can pick its binding for the database in use.
      DbUtil.setNString(stmt, 2, _role.getIdentifier(), _bbDatabase.isOracle());

      return stmt;
    }
  }

  /**
   * Implements a select query to load all the courses with a given user enrolled
   * in them, with a given service level.
   */
  private static class LoadByUserIdAndServiceLevelQuery
    extends UnmarshallSelectQuery
  {
    Id _userId = null;
    Course.ServiceLevel _level = null;

    public LoadByUserIdAndServiceLevelQuery(Id userId,
                                            Course.ServiceLevel level)
    {
      _userId = userId;
      _level = level;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(CourseDbMap.MAP,
                                      "cm");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws PersistenceException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm"));
      sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm,");
      sql.append(
        "      " + CourseMembershipDbMap.MAP.getTableName() + " cu"
      );

      sql.append(" WHERE cu.users_pk1 = ?");
      sql.append("       AND cu.crsmain_pk1 = cm.pk1");
      sql.append("       AND cm.row_status = 0");
      // Besides user and active rows, this query requires the course's service_level column to
      // match the requested level.
      sql.append("       AND cm.service_level = ?");
      sql.append("       AND cu.row_status = 0");
      sql.append(" ORDER BY cm.course_name");

      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _userId);
      // Parameter 2 is filled by the course map's service level mapping, which marshals the enum
      // using the query's container.
      CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.marshall(getContainer(), stmt, 2, _level);
      return stmt;
    }
  }

  /**
   * Implements a select query to load all the courses with a given user enrolled
   * in them, with a given course membership role, along with their nested objects.
   */
  private static class HeavyLoadByUserIdAndCourseMembershipRoleQuery
    extends UnmarshallSelectQuery
  {
    Id _userId = null;
    CourseMembership.Role _role = null;

    public HeavyLoadByUserIdAndCourseMembershipRoleQuery(Id userId,
                                                         CourseMembership.Role role)
    {
      _userId = userId;
      _role = role;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
          new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "cm");
      um.addNestedMapping("ButtonStyle",
                          ButtonStyleDbMap.MAP,
                          "bs");
      um.addNestedMapping("Cartridge",
                          CartridgeDbMap.MAP,
                          "cr");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws PersistenceException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm") + ",");
      sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql("bs") + ",");
      sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql("cr"));

      if(getBbDatabase().isSqlServer())
      {
        sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm"
        );
        // The membership join is inner, so only courses with a membership row for the user remain.
        // Button style and cartridge stay outer joins.
        sql.append(
          "      JOIN " + CourseMembershipDbMap.MAP.getTableName() + " cu ON cm.pk1 = cu.crsmain_pk1"
        );
        sql.append(
          "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName()
              + " bs ON cm.buttonstyles_pk1 = bs.pk1"
        );
        sql.append(
          "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1");

        sql.append(
            " WHERE cu.users_pk1 = ?"
        );
        sql.append("       AND cm.row_status = 0");
        sql.append("       AND cu.row_status = 0");
        sql.append("       AND cu.role = ?");
      }
      else
      {
      sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm,"
      );
      sql.append(
          "      " + CourseMembershipDbMap.MAP.getTableName() + " cu,"
      );
      sql.append(
        "      " + ButtonStyleDbMap.MAP.getTableName() + " bs,"
      );
      sql.append(
        "      " + CartridgeDbMap.MAP.getTableName() + " cr"
      );

      sql.append(" WHERE cu.users_pk1 = ?");
      sql.append("       AND cu.crsmain_pk1 = cm.pk1");
      sql.append("       AND cm.buttonstyles_pk1 = bs.pk1 (+)");
      sql.append("       AND cm.cartridge_pk1 = cr.pk1 (+)");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cu.row_status = 0");
      sql.append("       AND cu.role = ?");
      }
      // The ORDER BY is shared by both branches and added after them.
      sql.append(" ORDER BY cm.course_name");

      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _userId);
      DbUtil.setNString(stmt, 2, _role.getIdentifier(), _bbDatabase.isOracle());

      return stmt;
    }
  }

  /**
   * Implements a select query to load all the courses with a given user enrolled
   * in them as Students or Users.
   *
   */
  private static class HeavyLoadByUserIdForLearnersQuery extends UnmarshallSelectQuery
  {
    Id _userId = null;

    public HeavyLoadByUserIdForLearnersQuery(Id userId)
    {
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
          new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "cm");
      um.addNestedMapping("ButtonStyle",
                          ButtonStyleDbMap.MAP,
                          "bs");
      um.addNestedMapping("Cartridge",
                          CartridgeDbMap.MAP,
                          "cr");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws PersistenceException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm") + ",");
      sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql("bs") + ",");
      sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql("cr"));

      if(getBbDatabase().isSqlServer())
      {
        sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm"
        );
        sql.append(
          "      JOIN " + CourseMembershipDbMap.MAP.getTableName() + " cu ON cm.pk1 = cu.crsmain_pk1"
        );
        sql.append(
            "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName()
                + " bs ON cm.buttonstyles_pk1 = bs.pk1"
        );
        sql.append(
            "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1");

        sql.append(
            " WHERE cu.users_pk1 = ?"
        );
        sql.append("       AND cm.row_status = 0");
        sql.append("       AND cu.row_status = 0");
        // child_crsmain_pk1 IS NULL keeps only memberships not tied to a child course. The role
        // codes are literals in the SQL, so the user id is the only bound value.
        sql.append(
            "       AND cu.child_crsmain_pk1 IS NULL");
        sql.append(
            "       AND cu.role IN ( 'S', 'U' )");
      }
      else
      {
      sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm,"
      );
      sql.append(
          "      " + CourseMembershipDbMap.MAP.getTableName() + " cu,"
      );
      sql.append(
        "      " + ButtonStyleDbMap.MAP.getTableName() + " bs,"
      );
      sql.append(
        "      " + CartridgeDbMap.MAP.getTableName() + " cr"
      );

      sql.append(
          " WHERE cu.users_pk1 = ?"
      );
      sql.append(
          "       AND cu.crsmain_pk1 = cm.pk1"
      );
      sql.append("       AND cm.buttonstyles_pk1 = bs.pk1 (+)");
      sql.append("       AND cm.cartridge_pk1 = cr.pk1 (+)");
      sql.append(
          "       AND cm.row_status = 0"
      );
      sql.append(
          "       AND cu.row_status = 0");
      sql.append(
          "       AND cu.child_crsmain_pk1 IS NULL");
      sql.append(
          "       AND cu.role IN ( 'S', 'U' )");
      }
      sql.append(" ORDER BY cm.course_name");

      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _userId);

      return stmt;
    }
  }

  /**
   * Implements a select query to load all the courses with a given user enrolled
   * in them.
   *
   */
  private static class LoadByUserIdQuery extends UnmarshallSelectQuery
  {
    Id _userId = null;

    public LoadByUserIdQuery(Id userId)
    {
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(CourseDbMap.MAP,
                                      "cm");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
      throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm"));
      sql.append(
        " FROM " + CourseDbMap.MAP.getTableName() + " cm,"
      );
      sql.append(
        "      " + CourseMembershipDbMap.MAP.getTableName() + " cu"
      );

      sql.append(
        " WHERE cu.users_pk1 = ?"
      );
      sql.append(
        "       AND cu.crsmain_pk1 = cm.pk1"
      );
      // Both the course and the membership row must be active. A user with an inactive membership
      // does not see that course.
      sql.append("       AND cm.row_status = 0");
      sql.append(
        "       AND cu.row_status = 0"
      );

      sql.append(" ORDER BY cm.course_name");

      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _userId);

      return stmt;
    }
  }

  /**
   * Implements a select query to load all the courses of a given service level
   * in which the user is enrolled with one of the given roles.
   */
  private static class LoadByServiceLevelAndRoles extends UnmarshallSelectQuery
  {
    Id _userId = null;
    Course.ServiceLevel _serviceLevel = null;
    List<CourseMembership.Role> _roles = null;

    public LoadByServiceLevelAndRoles(Id userId,
                                      Course.ServiceLevel serviceLevel,
                                      List<CourseMembership.Role> roles)
    {
      _userId = userId;
      _serviceLevel = serviceLevel;
      _roles = roles;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(CourseDbMap.MAP,
                                      "cm");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();

      sql.append(
        "SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm")
      );
      sql.append(
        " FROM " + CourseDbMap.MAP.getTableName() + " cm," +
          "      " + CourseMembershipDbMap.MAP.getTableName() + " cu"
      );

      sql.append(
        " WHERE cu.users_pk1 = ?"
      );
      sql.append(
        "       AND cu.crsmain_pk1 = cm.pk1"
      );
      sql.append(
        "       AND cm.row_status = 0"
      );
      sql.append(
        "       AND cm.service_level = ?"
      );
      sql.append(
        "       AND cu.child_crsmain_pk1 IS NULL"
      );
      sql.append(
        "       AND cu.row_status = 0"
      );
      // Memberships must also be marked available and not tied to a child course, in addition to
      // being active rows.
      sql.append(
        "       AND cu.available_ind = 'Y'"
      );
      sql.append(
        "       AND cu.role IN ("
      );

      // One placeholder is added per role: for three roles the clause becomes "IN (?,?,?," and the
      // trailing comma is removed just below. The roles list must hold at least one entry, because
      // deleteCharAt assumes the last character is a comma added by this loop.
      Iterator<CourseMembership.Role> rIter = _roles.iterator();
      while(rIter.hasNext())
      {
        rIter.next();
        sql.append("?,");
      }
      // Remove the last ','
      sql.deleteCharAt(sql.length() - 1);

      sql.append(")");

      sql.append(" ORDER BY cm.course_name");

      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Values are bound in placeholder order: 1 is the user id, 2 the service level string, and
      // the roles take 3 onward. With two roles, the last index used is 4.
      int index = 1;

      Bb5Util.setId(stmt, index++, _userId);

      // The service level is bound as the mapping's string form with setString, where
      // LoadByUserIdAndServiceLevelQuery marshals the enum instead.
      stmt.setString(index++, CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.enumToString(_serviceLevel));

      for (CourseMembership.Role role : _roles)
      {
        stmt.setString(index++, role.getIdentifier() );
      }

      return stmt;
    }
  }

  /**
   * Implements a select query to load all the courses with a given user enrolled
   * in them, along with their nested objects.
   *
   */
  private static class HeavyLoadByUserIdQuery extends UnmarshallSelectQuery
  {
    Id _userId = null;

    public HeavyLoadByUserIdQuery(Id userId)
    {
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
          new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "cm");
      um.addNestedMapping("ButtonStyle",
                          ButtonStyleDbMap.MAP,
                          "bs");
      um.addNestedMapping("Cartridge",
                          CartridgeDbMap.MAP,
                          "cr");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm") + ",");
      sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql("bs") + ",");
      sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql("cr"));

      // Same join shape as the other heavy user queries, with no role condition: every active
      // membership of the user brings in its active course.
      if(getBbDatabase().isSqlServer())
      {
        sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm"
        );
        sql.append(
          "      JOIN " + CourseMembershipDbMap.MAP.getTableName() + " cu ON cm.pk1 = cu.crsmain_pk1"
        );
        sql.append(
            "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName()
                + " bs ON cm.buttonstyles_pk1 = bs.pk1"
        );
        sql.append(
            "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1");

        sql.append(
            " WHERE cu.users_pk1 = ?"
        );
        sql.append("       AND cm.row_status = 0");
        sql.append("       AND cu.row_status = 0");
      }
      else
      {
      sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm,"
      );
      sql.append(
          "      " + CourseMembershipDbMap.MAP.getTableName() + " cu,"
      );
      sql.append(
        "      " + ButtonStyleDbMap.MAP.getTableName() + " bs,"
      );
      sql.append(
        "      " + CartridgeDbMap.MAP.getTableName() + " cr"
      );

      sql.append(" WHERE cu.users_pk1 = ?"
      );

      sql.append("       AND cu.crsmain_pk1 = cm.pk1"
      );

      sql.append("       AND cm.buttonstyles_pk1 = bs.pk1 (+)"
      );

      sql.append("       AND cm.cartridge_pk1 = cr.pk1 (+)"
      );

      sql.append("       AND cm.row_status = 0"
      );

      sql.append("       AND cu.row_status = 0"
      );
      }
      sql.append(" ORDER BY cm.course_name");

      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _userId);

      return stmt;
    }
  }

  /**
   * Implements a select query to load a course by batch uid.
   *
   */
  private static class HeavyLoadByBatchUidQuery extends UnmarshallSelectQuery
  {
    String _batchUid = null;

    public HeavyLoadByBatchUidQuery(String batchUid)
    {
      _batchUid = batchUid;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
          new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "cm");
      um.addNestedMapping("ButtonStyle",
                          ButtonStyleDbMap.MAP,
                          "bs");
      um.addNestedMapping("Cartridge",
                          CartridgeDbMap.MAP,
                          "cr");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm") + ",");
      sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql("bs") + ",");
      sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql("cr"));

      if(getBbDatabase().isSqlServer())
      {
        sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm"
        );
        sql.append(
          "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName()
              + " bs ON cm.buttonstyles_pk1 = bs.pk1"
        );
        sql.append(
          "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1");

        sql.append(
            " WHERE cm.batch_uid = ?"
        );
        sql.append("       AND cm.row_status = 0"
        );
      }
      else
      {
        sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm,"
        );

        sql.append(
          "      " + ButtonStyleDbMap.MAP.getTableName() + " bs,"
      );

      sql.append(
          "      " + CartridgeDbMap.MAP.getTableName() + " cr"
      );

        sql.append(" WHERE cm.batch_uid = ?"
        );

        sql.append("       AND cm.row_status = 0");

        sql.append("       AND cm.buttonstyles_pk1 = bs.pk1 (+)"
      );

        sql.append("       AND cm.cartridge_pk1 = cr.pk1 (+)"
        );
    }
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // There is no assertIsSet here. The batch uid string is bound as the only parameter through
      // setNString.
      DbUtil.setNString(stmt, 1, _batchUid, _bbDatabase.isOracle());
      return stmt;
    }
  }

  /**
   * Implements a select query to load all the courses in the given
   * data source.
   *
   */
  private static class LoadByDataSourceBatchUidQuery extends UnmarshallSelectQuery
  {
    String _dsBatchUid = null;

    public LoadByDataSourceBatchUidQuery(String dsBatchUid)
    {
      _dsBatchUid = dsBatchUid;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(CourseDbMap.MAP,
                                      "cm");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append(
        "SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm")
      );
      sql.append(
        " FROM " + CourseDbMap.MAP.getTableName() + " cm,"
      );
      sql.append(
            "      data_source ds"
      );
      // Joins courses to data_source on data_src_pk1 and matches the data source's batch_uid. No
      // row_status condition is applied to either table.
      sql.append(
          " WHERE cm.data_src_pk1 = ds.pk1"
      );
      sql.append(
          "       AND ds.batch_uid = ?"
      );
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setNString(stmt, 1, _dsBatchUid, _bbDatabase.isOracle());
      return stmt;
    }
  }

  /**
   * Implements a query to load the courses for a given service level along with all the
   * instructors for those courses.
   *
   */
  private static class LoadCourseAndInstructorListByServiceLevelQuery extends SelectQuery
  {
    /**
     * Both unmarshallers are created on the first row, because init needs the ResultSet, and are
     * reused for every later row.
     */
    DbBbObjectMapUnmarshaller courseUnmarshaller = null;
    DbBbObjectMapUnmarshaller instructorUnmarshaller = null;
    Course.ServiceLevel sLevel = null;
    /**
     * Maps a course id to the first Course object built for it, so later rows for that course add
     * instructors to the same object instead of creating duplicates.
     */
    Map<Id, Course> courseToInstructorMap = null;

    public LoadCourseAndInstructorListByServiceLevelQuery(Course.ServiceLevel serviceLevel)
    {
      super();
      this.sLevel = serviceLevel;
      this.courseToInstructorMap = new HashMap<Id, Course>();
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
      StringBuilder sqlColumns = new StringBuilder();
      sqlColumns.append( CourseDbMap.MAP.getSelectColumnListSql("cm") );
      sqlColumns.append( " , " );
      sqlColumns.append( UserDbMap.MAP.getSelectColumnListSql("u") );

      StringBuilder sql = new StringBuilder();
      sql.append(
        " SELECT " + sqlColumns.toString()
      );

      sql.append(
        " FROM course_main cm "
      );
      // The left joins give each course at least one row. User columns are filled only when the
      // membership's role acts as instructor and the membership row is active. For example, a
      // course with one instructor and two students gives three rows, two of them with null user
      // columns.
      sql.append(
        " LEFT JOIN course_users cu ON cu.crsmain_pk1 = cm.pk1 "
      );
      sql.append(
        " LEFT JOIN course_roles cr ON (cu.role = cr.course_role and cr.act_as_instructor_ind ='Y') "
      );
      sql.append(
        " LEFT JOIN users u ON (u.pk1 = cu.users_pk1 AND cr.course_role IS NOT NULL AND cu.row_status = 0) "
      );

      sql.append(
        " WHERE cm.service_level = ?"
      );

      sql.append(" ORDER BY cm.course_name ");

      // Any service level other than COMMUNITY is bound as "F"; COMMUNITY is bound as "C".
      String strSvcLevel = "F";
      if ( sLevel.compareTo(Course.ServiceLevel.COMMUNITY) == 0 )
        strSvcLevel = "C";

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      stmt.setString(1, strSvcLevel);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst)
    throws SQLException, PersistenceException
    {
      if (null == courseUnmarshaller)
      {
        courseUnmarshaller = new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "cm");
        courseUnmarshaller.init(getContainer(), rst);
      }

      if (null == instructorUnmarshaller)
      {
        instructorUnmarshaller = new DbBbObjectMapUnmarshaller(UserDbMap.MAP, "u");
        instructorUnmarshaller.init(getContainer(), rst);
      }

      // Both unmarshallers read the same row. The course part is present on every row; the user
      // part is null when the row has no instructor.
      Course course = (Course) courseUnmarshaller.unmarshall();
      User instructor = (User) instructorUnmarshaller.unmarshall();

      if ( course != null )
      {

        if ( !courseToInstructorMap.containsKey( course.getId() ) )
        {
          // first row for this course: remember it and add it to the result
          courseToInstructorMap.put( course.getId(), course );
          addResult(course);
        }
        else
          course = courseToInstructorMap.get( course.getId() );

        // don't add the instructor if there are none (outer join)
        if ( instructor != null )
        {
          // Relies on the course's Instructors attribute already holding a list; the code adds to
          // it and never creates one.
          List<User> instructors = (List<User>) course.getBbAttributes().getObject("Instructors");
          instructors.add( instructor );
        }
      }

    }
  }

  /*
   * Search and filter options for loadBySearchAndFilterCriteria.
   */

  public enum SearchCriteria {COURSE_ID, INSTRUCTOR, TITLE};
  /**
   * Creation-date filters; LoadBySearchCritQuery.getSql turns each into a cutoff date.
   */
  public enum FilterCriteria {CREATED_IN_LAST_MONTH, CREATED_IN_LAST_DAY};

 /**
  *  Implements a query to load a filtered list of courses by searchBy, filterBy and
  *  searchPhrase arguments.
  */
  private static class LoadBySearchCritQuery extends SelectQuery
  {
    private static final String COURSE_MAIN_ALIAS = "cm";
    private static final String USERS_ALIAS = "u";
    private static final String COURSE_USERS_ALIAS = "cu";
    private static final String COURSE_ROLES = "cr";

    /**
     * Restricted views of the course and user maps. Only the listed properties are selected and
     * unmarshalled, so the returned courses and instructors are partly filled.
     */
    private final FilteredDbObjectMap _courseMap = new FilteredDbObjectMap(CourseDbMap.MAP, new String[] {
            "id",
            "CourseId",
            "Title",
            "ServiceLevelType",
            "createdDate" });

    private final FilteredDbObjectMap _userMap = new FilteredDbObjectMap(UserDbMap.MAP, new String[] {
            "id",
            "UserName",
            "GivenName",
            "MiddleName",
            "FamilyName" });

    private DbBbObjectMapUnmarshaller _courseUnmarshaller;
    private DbBbObjectMapUnmarshaller _userUnmarshaller;

    // Unique list of courses
    private final Map<Id, Course> _courses = new HashMap<Id, Course>();

    /**
     * getSql sets this for INSTRUCTOR and TITLE searches, and prepareStatement reads it to choose
     * setNString over setString for the phrase.
     */
    boolean bMultibyte=false;

    private final Course.ServiceLevel _serviceLevel;
    private final FilterCriteria _filterBy;
    private final SearchCriteria _searchBy;
    private String _searchPhrase;
    private final Id _userId;

    /**
     * Cutoff computed by getSql when a creation filter is given, and bound by prepareStatement.
     */
    private Date _filterDate;

    public LoadBySearchCritQuery(Course.ServiceLevel serviceLevel, SearchCriteria searchBy, FilterCriteria filterBy, String searchPhrase, Id userId)
    {
      super();
      _serviceLevel = serviceLevel;
      _filterBy = filterBy;
      _searchBy = searchBy;

      //To make INSTRUCTOR and TITLE search, case insensitive
      _searchPhrase = LocalizationUtil.toLowerCase(searchPhrase);
      // A null or unset user id leaves out the content-creation subquery and its bind value.
      _userId = userId;
    }

    /**
     * Builds the SQL and, as side effects, turns _searchPhrase into its LIKE pattern and sets
     * bMultibyte and _filterDate. It must run exactly once and before any binding;
     * prepareStatement calls it first. A second call would wrap the phrase in another pair of
     * percent signs.
     */
    private String getSql()
    {
      final StringBuilder sql = new StringBuilder();
      sql.append("SELECT ");
      sql.append(_courseMap.getSelectColumnListSql(COURSE_MAIN_ALIAS));
      sql.append(", ");
      sql.append(_userMap.getSelectColumnListSql(USERS_ALIAS));
      sql.append(" FROM ");
      sql.append(_courseMap.getTableName()).append(" ").append(COURSE_MAIN_ALIAS).append(" LEFT JOIN ");
      // join the memberships to find the users of each course
      sql.append(CourseMembershipDbMap.MAP.getTableName()).append(" cu ON cm.pk1 = cu.crsmain_pk1 LEFT JOIN ");
      // join the course roles to keep only instructors
      sql.append(CourseRoleDbMap.MAP.getTableName()).append(" cr ON cu.role = cr.course_role LEFT JOIN ");
      // The joins are LEFT JOINs, but testing cr.act_as_instructor_ind in WHERE keeps only rows
      // whose membership role acts as instructor. Courses with no such member are not returned.
      sql.append(_userMap.getTableName()).append(" u ON u.pk1 = cu.users_pk1 WHERE cm.service_level = ? AND cr.act_as_instructor_ind ='Y' ");

      // restrict to courses in which the given user may create content
      if (_userId != null && !_userId.equals(Id.UNSET_ID)) {
    	// The subquery limits results to courses where the user holds a role entitled to
    	// course.content.CREATE. The row_status 0 condition on courses is added only in this
    	// branch.
    	sql.append(" AND cm.pk1 IN ( SELECT crsmain_pk1 FROM ");
        sql.append(CourseMembershipDbMap.MAP.getTableName());
        sql.append(" WHERE users_pk1 = ? ");
        sql.append(" AND role in (select cr.course_role from course_roles cr, course_roles_entitlement cre where cr.course_role = cre.course_role and cre.entitlement_uid='course.content.CREATE') )");
        sql.append(" AND cm.row_status = 0 ");
      }
      if(_searchBy != null)
      {
        // compare against lowercased columns to make the search case-insensitive
        switch(_searchBy)
        {
          // Example: the phrase "BIO" becomes "bio" in the constructor and "%bio%" here.
          // bMultibyte stays false, so it is bound with setString against lower_course_id.
          case COURSE_ID: sql.append(" AND cm.lower_course_id LIKE ?"); _searchPhrase = "%" + _searchPhrase.toLowerCase() + "%";break;
          // Instructor and title searches lowercase the column in SQL and match it against the
          // already lowercased pattern. They set bMultibyte, so the phrase is bound with
          // setNString.
          case INSTRUCTOR: bMultibyte=true; sql.append(" AND lower(u.user_id) LIKE ?");_searchPhrase = "%" + _searchPhrase + "%";break;
          case TITLE: bMultibyte=true; sql.append(" AND lower(cm.course_name) LIKE ?");_searchPhrase = "%" + _searchPhrase + "%";break;
          default: break;
        }
      }

      // Added dtcreated condition for retrieving records which have been created in the last one month/day
      if(_filterBy != null)
      {
        switch(_filterBy)
        {
          case CREATED_IN_LAST_MONTH:
            // The cutoff is one calendar month before now, as a java.sql.Date. Only courses whose
            // dtcreated is on or after it match.
            final Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -1);
            _filterDate = new Date(cal.getTime().getTime());
            sql.append(" AND cm.dtcreated >= ?");
            break;

          case CREATED_IN_LAST_DAY:
            // Same as the month filter, but the cutoff is one day before now.
            Calendar cal1 = Calendar.getInstance();
            cal1.add(Calendar.DATE, -1);
            _filterDate = new Date(cal1.getTime().getTime());
            sql.append(" AND cm.dtcreated >= ?");
            break;

          default:
        }
      }

      // Results are ordered by course id.
      sql.append(" ORDER BY course_id");
      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      final PreparedStatement stmt = con.prepareStatement(getSql());

      // position grows with each bind, so optional conditions move later ones. With a user id and
      // a title search, the phrase lands at 3, and a date filter would then be 4.
      int position = 1;
      String strSvcLevel = "F";
      if (_serviceLevel.compareTo(Course.ServiceLevel.COMMUNITY)==0)
        strSvcLevel = "C";

      // Values must be bound in the order of the bind variables in the query
      stmt.setString(position++, strSvcLevel);
      // handle userId set conditions
      if(_userId != null && !_userId.equals(Id.UNSET_ID)){
    	  Bb5Util.setId(stmt, position++, _userId);
      }

      if(_searchBy != null)
      {
        switch(_searchBy)
        {
          case COURSE_ID:
          case INSTRUCTOR:
          case TITLE:
            // bMultibyte is false only for COURSE_ID, so that search is the only one bound with
            // setString.
            if (bMultibyte)
              DbUtil.setNString(stmt, position++, _searchPhrase, _bbDatabase.isOracle());
            else
              DbUtil.setString(stmt, position++, _searchPhrase);
            break;
          default:
        }
      }

      // Bind the creation date filter
      if(_filterBy != null)
      {
        switch(_filterBy)
        {
          case CREATED_IN_LAST_MONTH:
          case CREATED_IN_LAST_DAY:
            stmt.setDate(position++, _filterDate);
            break;
          default:
        }
      }
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // Unmarshallers are built from the filtered maps on the first row, because init needs the
      // ResultSet, and are reused afterwards.
      if (_courseUnmarshaller == null)
      {
        _courseUnmarshaller = new DbBbObjectMapUnmarshaller(_courseMap, COURSE_MAIN_ALIAS);
        _courseUnmarshaller.init(getContainer(), rst);
      }

      if (_userUnmarshaller == null)
      {
        _userUnmarshaller = new DbBbObjectMapUnmarshaller(_userMap, USERS_ALIAS);
        _userUnmarshaller.init(getContainer(), rst);
      }

      try
      {
        Course course = (Course) _courseUnmarshaller.unmarshall();
        final User user = (User) _userUnmarshaller.unmarshall();
        // The course id is the key that removes duplicates. A course seen before is replaced by
        // its stored object, so every instructor row adds to one list.
        final Id courseId = course.getId();

        if (_courses.containsKey(courseId))
        {
          // This course is already in the list.
          // We just need to add the instructor to its list of instructors.
          course = _courses.get(courseId);
        }
        else
        {
          // This is the first time
          // we've seen this course.
          _courses.put(courseId, course);
          addResult(course);
        }

        if (user != null)
        {
          final List<User> instructors = (List<User>) course.getBbAttributes().getObject("Instructors");
          instructors.add(user);
        }
      }
      catch(PersistenceException e)
      {
        // The stack trace goes to standard error, and the same exception is rethrown to the
        // caller.
        e.printStackTrace(System.err);
        throw e;
      }
    }



  }

  /**
   * Loads active courses that have an active is_template registry entry with value Y; the
   * statement has no bind parameters.
   */
  private static class LoadTemplatesQuery extends UnmarshallSelectQuery
  {
    public LoadTemplatesQuery() { }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(CourseDbMap.MAP,
                                      "cm");

      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      sql.append(
        "SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm")
      );

      sql.append(
          " FROM " + CourseDbMap.MAP.getTableName() + " cm," +
          "      course_registry cr"
      );

      sql.append(
        " WHERE cm.pk1 = cr.crsmain_pk1"
      );

      sql.append(
        " AND cm.ROW_STATUS = 0"
      );

      sql.append(
        " AND cr.ROW_STATUS = 0"
      );

      sql.append(
        " AND cr.registry_key = 'is_template'"
      );

      sql.append(
        " AND cr.registry_value = 'Y'"
      );

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      return stmt;
    }
  }

  /**
   * Loads active courses linked by active gateway_course_categories rows to the given category.
   * Their start and end dates must include the current date, as judged by the database function
   * is_date_in_range.
   */
  private static class LoadByCourseCategoryIdQuery extends UnmarshallSelectQuery
  {
    Id _id = null;

    public LoadByCourseCategoryIdQuery(Id id)
    {
      _id = id;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(CourseDbMap.MAP,
                                      "cm");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm"));
      sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm,");
      sql.append("          gateway_course_categories gcc");
      sql.append(" WHERE cm.pk1 = gcc.crsmain_pk1");
      sql.append("       AND gcc.gatewaycat_pk1 = ?");
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND gcc.row_status = 0");
      // Oracle calls the function without a schema prefix and uses sysdate. The other branch uses
      // the dbo prefix and getdate(), which are SQL Server forms.
      if(_bbDatabase.isOracle()) {
     	 sql.append(" AND is_date_in_range( cm.start_date, cm.end_date, sysdate ) = 'Y' ");
      }
      else {
      	 sql.append(" AND dbo.is_date_in_range( cm.start_date, cm.end_date, getdate() ) = 'Y' ");
      }
      sql.append(" ORDER BY cm.course_name");
      // Checks the category id is set before it is bound as the only parameter.
      _id.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }
  }

  /**
   * Same shape as the course-category query, but joins community_course_categories on commcat_pk1.
   * Only active links, active courses and courses whose date range includes today are returned,
   * ordered by course name.
   */
  private static class LoadByOrgCategoryIdQuery extends UnmarshallSelectQuery
  {
    Id _id = null;

    public LoadByOrgCategoryIdQuery(Id id)
    {
      _id = id;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(CourseDbMap.MAP,
                                      "cm");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
    throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql("cm"));
      sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm,");
      sql.append("          community_course_categories ccc");
      sql.append(" WHERE cm.pk1 = ccc.crsmain_pk1");
      sql.append("       AND ccc.commcat_pk1 = ?");
      sql.append("       AND cm.row_status = 0 ");
      sql.append("       AND ccc.row_status = 0");
      // The date-range check has the same database split as in the course-category query: sysdate
      // on Oracle, and dbo-qualified getdate() otherwise.
      if(_bbDatabase.isOracle()) {
    	 sql.append(" AND is_date_in_range( cm.start_date, cm.end_date, sysdate ) = 'Y' ");
      }
      else {
     	 sql.append(" AND dbo.is_date_in_range( cm.start_date, cm.end_date, getdate() ) = 'Y' ");
      }
      sql.append(" ORDER BY cm.course_name");
      _id.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }
  }

}
