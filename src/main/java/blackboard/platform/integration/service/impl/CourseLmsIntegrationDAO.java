package blackboard.platform.integration.service.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.query.Criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * The DAO that loads and persists all the course_lms_int records
 * 
 */
public final class CourseLmsIntegrationDAO extends SimpleDAO<CourseLmsIntegration>
{
  // various query keys that we use
  private static final String SQL_LOAD_BY_COURSE_ID = "integration/course/load.by.course.id";
  private static final String SQL_LOAD_BY_INTEGRATION_ID = "integration/course/load.by.integration.id";
  private static final String SQL_LOAD_BY_SOURCE_ID_SOURCE_NAME = "integration/course/load.by.source.id.source.name";

  /** 
   * Returns a new instance of the CourseLmsIntegrationDAO
   * 
   * @return A new instance of the CourseLmsIntegrationDAO
   */
  public static CourseLmsIntegrationDAO get()
  {
    // Every call builds a new DAO; no instance is cached or shared.
    return new CourseLmsIntegrationDAO();
  }

  /**
   * Constructor
   */
  private CourseLmsIntegrationDAO()
  {
    super(CourseLmsIntegration.class, "CourseLmsIntegration");
  }

  /** 
   * Loads the CourseLmsIntegration object for the specified course id.
   * 
   * @param courseId
   * @return The CourseLmsIntegration object, or null if not found
   */
  public CourseLmsIntegration loadByCourseId(Id courseId)
  {
    CourseLmsIntegration courseIntegration = null;

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(SQL_LOAD_BY_COURSE_ID);
    query.addMap(getDAOSupport().getMap());
    // The integration map is added as well, presumably so the course-id query can read integration
    // columns.
    query.addMap(LmsIntegrationDbMap.MAP);
    query.setValue("courseId", courseId);

    try
    {
      // A missing row is reported as null rather than an exception, unlike
      // loadBySourcedIdSourcedName.
      courseIntegration = getDAOSupport().load(query);
    }
    catch (KeyNotFoundException e)
    {
      // not found
    }

    return courseIntegration;
  }

  /**
   * Loads the CourseLmsIntegration object for the unique combination of
   * sourcedid id and sourcedid source. Throws a RuntimeException wrapping the
   * KeyNotFoundException when no record is found.
   * 
   * @param imsSourcedId
   * @param imsSourcedName
   * @return The CourseLmsIntegration object
   */
  public CourseLmsIntegration loadBySourcedIdSourcedName(String imsSourcedId, String imsSourcedName)
  {
    CourseLmsIntegration courseIntegration = null;

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        SQL_LOAD_BY_SOURCE_ID_SOURCE_NAME);
    query.addMap(getDAOSupport().getMap());
    query.setValue("sourcedidId", imsSourcedId);
    query.setValue("sourcedidSource", imsSourcedName);

    try
    {
      courseIntegration = getDAOSupport().load(query);
    }
    catch (KeyNotFoundException e)
    {
      // Callers that need to detect "not found" must check for a KeyNotFoundException cause, as
      // setLmsCourseAttributes does.
      throw new RuntimeException(e);
    }

    return courseIntegration;
  }

  /**
   * Loads all of the CourseLmsIntegration objects for all of the courses
   * associated with the specified integration.
   * 
   * @param integrationId
   * @return The list of CourseLmsIntegration objects
   */
  public List<CourseLmsIntegration> loadByIntegrationId(Id integrationId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(SQL_LOAD_BY_INTEGRATION_ID);
    query.addMap(getDAOSupport().getMap());
    query.setValue("lmsIntegrationId", integrationId);

    return getDAOSupport().loadList(query);
  }
  
  /**
   * Returns the list of Courses for the specified Integration which are currently disabled.
   * 
   * @param integrationId
   * @return The list of course ids for disabled courses
   */
  public List<Id> getDisabledIntegrationCourses(Id integrationId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "cli");
    // With single-object mode set, each row yields only the CourseLmsIntegration, not a list of
    // joined objects.
    query.setSingleObject(true);    
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseDbMap.MAP, "c", "id", "courseId", false);
    
    Criteria c = query.getCriteria();
    // Filters on course RowStatus 2 together with the integration id; the constant's meaning is
    // not defined here.
    c.add(c.createBuilder().equal("RowStatus", Integer.valueOf(2)));
    c.add(c.createBuilder().equal(CourseLmsIntegrationDef.LMS_INTEGRATION_ID, integrationId));
    
    List<Id> courses = new ArrayList<Id>();
    for (CourseLmsIntegration courseLmsInt : this.getDAOSupport().loadList(query))
    {
      courses.add(courseLmsInt.getCourseId());
    }
    
    return courses;    
  }
  
  /**
   * Returns the list of CourseMemberships of a user for all the courses associated with an
   * integration
   * 
   * @param integrationId
   * @param userId
   * @return The list of CourseMembership objects
   */
  public List<CourseMembership> loadByIntegrationAndUserId(Id integrationId, Id userId)
  {    
    SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "cu");
    query.setSingleObject(true);
    // Joins memberships to integration rows on course id, so only memberships in courses of this
    // integration are loaded.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, (getDAOSupport().getMap()), "cli",
        CourseLmsIntegrationDef.COURSE_ID, "CourseId", false);
    
    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal(CourseLmsIntegrationDef.LMS_INTEGRATION_ID, integrationId));
    c.add(c.createBuilder().equal("UserId", userId));
    
    QueryLoader<CourseMembership> qLoader = new QueryLoader<CourseMembership>();
    List<CourseMembership> res = qLoader.executeListQuery(query);
    
    return res;
  }
}
