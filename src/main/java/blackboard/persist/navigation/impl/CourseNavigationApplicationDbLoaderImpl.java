/*
 * Loads course navigation applications from the course_application table, with NavigationCache in
 * front of the single-record lookups. Lookups by id, or by course plus application name, ask the
 * cache first, fall back to a query on CourseNavigationApplicationDbMap, and then store the result
 * in the cache. List lookups always go to the database. The "available" lists use the private
 * LoadAvailableByServiceLevelIdQuery, whose SQL differs between SQL Server and other databases and
 * which tests an enabled-mask bit chosen from the service level.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.db.DbUtil;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class CourseNavigationApplicationDbLoaderImpl extends NewBaseDbLoader<CourseNavigationApplication>
			implements CourseNavigationApplicationDbLoader, CachingLoader
{
	
	public void refreshCache()
	{
		// Any failure while flushing is caught and only printed to standard output, so callers of
		// refreshCache never see an exception.
		try{
      NavigationCache.getInstance().flushAllCourseNavApps();
		}catch(Exception e)
		{
			System.out.println("Unable to flush course nav apps");
		}
	}

	public String getCacheFileName()
	{
		// This is the same string as the course_application table name in
		// CourseNavigationApplicationDbMap.
		return "course_application";
	}

  public final CourseNavigationApplication loadById(Id id)
  	throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public final CourseNavigationApplication loadById(Id id, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {
  	CourseNavigationApplication coursenavapp = null;
		try {
			// The cache is keyed by the id's external string form. A null id would throw inside
			// this try, and the catch below wraps that exception in a PersistenceException.
			coursenavapp  = NavigationCache.getInstance().getCourseNavAppById(id.toExternalString());
		} catch (Exception e) {
			throw new PersistenceException("Unable to retrieve nav app from cache.", e);
		}

		// A cache hit returns at once, without using the database or the connection argument.
		if(coursenavapp != null)
			return coursenavapp;
    SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationApplicationDbMap.MAP);
    query.addWhere("id", id);

    // If loadObject throws, the cache is left unchanged; only a record that loaded successfully
    // reaches putCourseNavAppInCache.
    coursenavapp = super.loadObject(query, con);
    try {
			NavigationCache.getInstance().putCourseNavAppInCache(coursenavapp);
		} catch (Exception e) {
			throw new PersistenceException("Unable to put nav app in cache.", e);
		}

		return coursenavapp;
  }

  public final List<CourseNavigationApplication> loadByCourseId(Id courseId)
  	throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  public final List<CourseNavigationApplication> loadByCourseId(Id courseId, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationApplicationDbMap.MAP);
    // Unlike the single-record lookups, this list query never reads or fills NavigationCache.
    query.addWhere("CourseId", courseId);

    return super.loadList(query, con);
  }

  public CourseNavigationApplication loadByCourseIdAndApplication(Id courseId, String application)
  	throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndApplication(courseId, application, null);
  }

  public CourseNavigationApplication loadByCourseIdAndApplication(Id courseId, String application, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {
  	CourseNavigationApplication coursenavapp = null;
  	try {
  			// Here the cache key is the course id's external string together with the application
  			// name.
  			coursenavapp  = NavigationCache.getInstance().getCourseNavAppByCourseIdAndApp(courseId.toExternalString(), application);
  		} catch (Exception e) {
  			throw new PersistenceException("Unable to retrieve nav app from cache.", e);
  		}

  		if(coursenavapp != null)
  			return coursenavapp;
  	
    SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationApplicationDbMap.MAP);
    // "CourseId" and "Application" are property names from CourseNavigationApplicationDbMap,
    // mapped to the crsmain_pk1 and application columns.
    query.addWhere("CourseId", courseId);
    query.addWhere("Application", application);

    coursenavapp = super.loadObject(query, con);
    try {
			NavigationCache.getInstance().putCourseNavAppInCache(coursenavapp);
		} catch (Exception e) {
			throw new PersistenceException("Unable to put nav app in cache.", e);
		}

		return coursenavapp;
  }

  public final List<CourseNavigationApplication> loadAvailableByIdAndServiceLevel(Id id, Course.ServiceLevel serviceLevel)
  	throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByIdAndServiceLevel(id, serviceLevel, null);
  }

  public final List<CourseNavigationApplication> loadAvailableByIdAndServiceLevel(Id id, Course.ServiceLevel serviceLevel, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {
    // The service level only chooses which enabled_mask bit the query tests: FULL tests 2, and any
    // other value, including null, tests 4.
    LoadAvailableByServiceLevelIdQuery query = new LoadAvailableByServiceLevelIdQuery(id, serviceLevel);

    return super.loadList(query, con);
  }

  public final List<CourseNavigationApplication> loadAvailableByCourseId(Id id)
  	throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByCourseId(id, null);
  }

  public final List<CourseNavigationApplication> loadAvailableByCourseId(Id id, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {
    // Fixing the level to FULL makes the query test enabled_mask bit 2.
    LoadAvailableByServiceLevelIdQuery query = new LoadAvailableByServiceLevelIdQuery(id, Course.ServiceLevel.FULL);

    return super.loadList(query, con);
  }

  public final List<CourseNavigationApplication> loadAvailableByOrganizationId(Id id)
  	throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByOrganizationId(id, null);
  }

  public final List<CourseNavigationApplication> loadAvailableByOrganizationId(Id id, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {
    // Fixing the level to COMMUNITY makes the query test enabled_mask bit 4.
    LoadAvailableByServiceLevelIdQuery query = new LoadAvailableByServiceLevelIdQuery(id, Course.ServiceLevel.COMMUNITY);

    return super.loadList(query, con);
  }

  public List<SimpleCourseNavigationApplication> getSimpleCourseNavigationApplicationByTypeAndFilter(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter) throws PersistenceException {
    return getSimpleCourseNavigationApplicationByTypeAndFilter(courseId, type, filter, null);
  }

  public List<SimpleCourseNavigationApplication> getSimpleCourseNavigationApplicationByTypeAndFilter(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, Connection con) throws PersistenceException {
    CourseNavigationApplicationLoadQuery query = new CourseNavigationApplicationLoadQuery(courseId, type, filter);
    // The rows come from CourseNavigationApplicationLoadQuery, run through a new QueryLoader that
    // is given this loader.
    return new QueryLoader<SimpleCourseNavigationApplication>().loadList(this, query, con);
  }

  public List<SimpleCourseNavigationApplication> getSimpleCourseNavAppByTypeAndFilterForCourseMenu(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, boolean excludeInUseItems) throws PersistenceException {
    return getSimpleCourseNavAppByTypeAndFilterForCourseMenu(courseId, type, filter, excludeInUseItems, null);
  }

  public List<SimpleCourseNavigationApplication> getSimpleCourseNavAppByTypeAndFilterForCourseMenu(Id courseId, NavigationApplicationDbLoader.Type type, NavigationApplicationDbLoader.Filter filter, boolean excludeInUseItems, Connection con) throws PersistenceException {
    // Same as the plain variant, except the query is built with the extra flag true and the
    // caller's excludeInUseItems choice.
    CourseNavigationApplicationLoadQuery query = new CourseNavigationApplicationLoadQuery(courseId, type, filter, true, excludeInUseItems);
    return new QueryLoader<SimpleCourseNavigationApplication>().loadList(this, query, con);
  }

  /**
   * Selects one course's navigation applications that are enabled for a service level, have a
   * COURSE_ENTRY navigation item, are not 'content', and have enable_ind 'Y' or null, ordered by
   * label. Both fields are set in the constructor and read when the statement is prepared.
   */
  private static class LoadAvailableByServiceLevelIdQuery extends UnmarshallSelectQuery
  {
    Id _id = null;
    Course.ServiceLevel _serviceLevel = null;

    public LoadAvailableByServiceLevelIdQuery(Id id, Course.ServiceLevel serviceLevel)
    {
      _id = id;
      _serviceLevel = serviceLevel;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // Uses the same "ca" alias that prefixes the select column list in both SQL variants.
      DbBbObjectMapUnmarshaller unmarshaller = new DbBbObjectMapUnmarshaller(CourseNavigationApplicationDbMap.MAP, "ca");
      return unmarshaller;
    }

    protected Statement prepareStatement(Connection con)
    	throws KeyNotFoundException, SQLException
    {

      StringBuilder sql = new StringBuilder();
      
      // SQL Server uses ANSI outer joins and the & operator; the other branch uses Oracle's (+)
      // outer-join syntax and BITAND. Both variants have the same two placeholders in the same
      // order: the mask bit first, then the course pk1.
      if(getBbDatabase().isSqlServer())
      {
        sql.append("SELECT " + CourseNavigationApplicationDbMap.MAP.getSelectColumnListSql("ca"));
        sql.append(" FROM " + NavigationApplicationDbMap.MAP.getTableName() + " ap");
        sql.append(" LEFT OUTER JOIN " + CourseNavigationApplicationDbMap.MAP.getTableName() + " ca ON (");
        sql.append("         ap.application = ca.application  ");
        sql.append(" ) LEFT JOIN " + NavigationItemDbMap.MAP.getTableName() + " ni on (ni.application = ap.application) ");
        // Because the WHERE clause tests columns of ni and ca, rows for which the outer joins
        // found no match are dropped.
        sql.append(" WHERE ap.application = ni.application");
        sql.append(" AND ni.component_type = '"+NavigationItem.ComponentType.COURSE_ENTRY.toFieldName()+"'");
        sql.append(" AND ca.application <> 'content'");
        // Example: with enabled_mask 6 (binary 110), testing bit 2 gives 6 & 2 = 2, so the row
        // passes; with a mask of 2, testing bit 4 gives 0, so the row is dropped.
        sql.append(" AND  (ap.enabled_mask & ?) > 0 ");
        sql.append(" AND ca.crsmain_pk1 = ?");
        sql.append(" AND  (ca.enable_ind = 'Y'  or ca.enable_ind is null) ");
        sql.append(" ORDER BY CA.LABEL ");
      }
      else
      {
      sql.append("SELECT " + CourseNavigationApplicationDbMap.MAP.getSelectColumnListSql("ca"));
      sql.append(" FROM " + NavigationApplicationDbMap.MAP.getTableName() + " ap, ");
      sql.append(NavigationItemDbMap.MAP.getTableName() + " NI,  ");
      sql.append(CourseNavigationApplicationDbMap.MAP.getTableName() + " CA  ");
      sql.append(" WHERE AP.APPLICATION = NI.APPLICATION (+) ");
      sql.append(" AND AP.APPLICATION = CA.APPLICATION (+) ");
      sql.append("    AND ( (BITAND( AP.ENABLED_MASK , ? ) ) > 0"); //1
      sql.append("    AND (CA.CRSMAIN_PK1 = ?)  "); //2
      sql.append("    AND (NI.COMPONENT_TYPE = '" + NavigationItem.ComponentType.COURSE_ENTRY.toFieldName() + "')  ");
      sql.append("    AND (CA.ENABLE_IND = 'Y' OR CA.ENABLE_IND IS NULL)  ");
      sql.append("    AND (CA.APPLICATION <> 'content') ");
      sql.append(" ) ");
      sql.append(" ORDER BY CA.LABEL ");
      }
      
      // The id is checked before any statement is prepared, because the pk1 bound below is read
      // from it.
      _id.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // enabled_mask bit to test: 2 for full courses, 4 otherwise
      if(Course.ServiceLevel.FULL.equals(_serviceLevel))
	  DbUtil.setInteger(stmt, 1, 2);
      else
	  DbUtil.setInteger(stmt, 1, 4);
      
      // The id is cast to PkId to read its numeric pk1, so an id of another Id type would raise a
      // ClassCastException.
      DbUtil.setInteger(stmt, 2, ((PkId)_id).getPk1());

      return stmt;
    }
  }
}
