package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseCourseDbMap;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.service.CourseIntegrationManagerEx;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.log.Log;
import blackboard.platform.query.Criteria;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * Implementation (or at least the bulk of it) of the CourseIntegrationManager interface.
 * 
 */
public class CourseIntegrationManagerImpl implements CourseIntegrationManagerEx
{
  
  /**
   * Determines if the course is owned by the integration. The course is owned when it is
   * integrated and not marked as converted.
   * 
   * @param courseId
   * @return True if owned, else false
   */
  @Override
  public boolean isCourseOwnedByIntegration(Id courseId)
  {
    CourseLmsIntegration cLmsInt = getCourseIntegration(courseId);
    if (null == cLmsInt)
    {
      return false;
    }

    // An integrated course stops being owned once it is marked converted, so converted courses are
    // handled as ordinary courses.
    return !cLmsInt.isConverted();
  }

  /**
   * Determines if a course is integrated
   * 
   * @param courseId
   * @return true if integrated, false if not
   */
  @Override
  public boolean isCourseIntegrated(Id courseId)
  {
    CourseLmsIntegration cLmsInt = getCourseIntegration(courseId);
    if (null == cLmsInt)
    {
      return false;
    }
    return true;
  }

  /**
   * Retrieve the CourseLmsIntegration object for the specified course
   * 
   * @param courseId
   * @return CourseLmsIntegration object if found, else null
   */
  @Override
  public CourseLmsIntegration getCourseIntegration(Id courseId)
  {
    return CourseLmsIntegrationDAO.get().loadByCourseId(courseId);
  }

  /**
   * Retrieve the CourseLmsIntegration object for the specified sourcedid source and id
   * 
   * @param sourcedidSource
   * @param sourcedidId
   * @return CourseLmsIntegration object; a RuntimeException is thrown if none is found
   */
  @Override
  public CourseLmsIntegration getCourseIntegrationBySourcedId(String sourcedidSource,
      String sourcedidId)
  {
    // The DAO takes id first and source second, the reverse of this method's parameters.
    return CourseLmsIntegrationDAO.get().loadBySourcedIdSourcedName(sourcedidId, sourcedidSource);
  }

  /**
   * Saves the specified CourseLmsIntegration.
   * 
   * @param courseIntegration
   */
  @Override
  public void saveCourseIntegration(CourseLmsIntegration courseIntegration)
  {
    CourseLmsIntegrationDAO.get().persist(courseIntegration);
  }

  /**
   * Updates the course integration with the new sourcedid source and id, applying only the
   * non-empty values, and saves it. If the resulting sourcedid already belongs to another course,
   * it errors
   * 
   * @param courseIntegration
   * @param newSourcedidSource
   * @param newSourcedidId
   * @throws ValidationException
   * @throws PersistenceException
   */
  @Override
  public void setLmsCourseAttributes(CourseLmsIntegration courseIntegration,
      String newSourcedidSource, String newSourcedidId) throws ValidationException,
      PersistenceException
  {
    // Empty or null values keep the current field, so a caller can change only the source or only
    // the id.
    if (StringUtil.notEmpty(newSourcedidSource))
    {
      courseIntegration.setSourcedidSource(newSourcedidSource);
    }

    if (StringUtil.notEmpty(newSourcedidId))
    {
      courseIntegration.setSourcedidId(newSourcedidId);
    }

    CourseLmsIntegrationDAO courseDao = CourseLmsIntegrationDAO.get();
    CourseLmsIntegration existingCourseInt;
    // The DAO reports "not found" as a RuntimeException wrapping KeyNotFoundException, so that
    // case is unwrapped here and treated as no collision.
    try
    {
      existingCourseInt = courseDao.loadBySourcedIdSourcedName(courseIntegration.getSourcedidId(),
          courseIntegration.getSourcedidSource());
    }
    catch (RuntimeException e)
    {
      /*
       * The DAO should expose an exception which returns "not found" but...
       */
      if (!(e.getCause() instanceof KeyNotFoundException))
      {
        // Any other runtime failure is rethrown unchanged, so real database errors are not hidden
        // as "not found".
        throw e;
      }
      existingCourseInt = null;
    }

    // A match on the same course is the record being edited, so saving without changing the
    // sourcedid is allowed.
    if ((null != existingCourseInt)
        && !existingCourseInt.getCourseId().equals(courseIntegration.getCourseId()))
    {
      // this sourced id is assigned to another course.
      throw new ValidationException("Cannot change sourcedid for course "
          + courseIntegration.getCourseId() + " because it would collide with existing course "
          + existingCourseInt.getCourseId());
    }
    courseDao.persist(courseIntegration);
  }

  /**
   * Returns the total number of integrated courses for an integration
   * 
   * @param integrationId
   * @return The total number of integrated courses for an integration
   */
  @Override
  public int getNumberOfIntegratedCourses(Id integrationId)
  {
    List<CourseLmsIntegration> courseIntegrations = CourseLmsIntegrationDAO.get()
        .loadByIntegrationId(integrationId);
    
    return courseIntegrations.size();
  }

  /**
   * Returns the number of integrated courses for an integration that are not converted
   * 
   * @param integrationId
   * @return The number of non-converted integrated courses for an integration
   */
  @Override
  public int getNumberOfIntegrationSpecificCourses(Id integrationId)
  {
    int numberOfCourses = 0;
    List<CourseLmsIntegration> courseIntegrations = CourseLmsIntegrationDAO.get()
        .loadByIntegrationId(integrationId);
    // For example, 5 integrated courses with 2 converted give 3.
    for (CourseLmsIntegration courseInt : courseIntegrations)
    {
      if (!courseInt.isConverted())
      {
        numberOfCourses++;
      }
    }

    return numberOfCourses;
  }

  /**
   * 
   * Check to see if an integration has any crosslisted (proxy sections) courses.
   * 
   * 
   * @param integrationId
   * @return true when there are proxy sections, false when there are none
   */
  @Override
  public boolean hasAnyCrosslistedCourses(Id integrationId) throws PersistenceException
  {
    // Only courseId is mapped from course_lms_int; the query checks for existence, so no other
    // columns are loaded.
    DbObjectMap map = new FilteredDbObjectMap(CourseLmsIntegrationDbMap.MAP, new String[]
    { "courseId" });

    SimpleJoinQuery query = new SimpleJoinQuery(map, "cli");
    // The inner join keeps only integration rows whose course appears as a parent course in the
    // course-course map.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseCourseDbMap.MAP, "cc", "ParentCourseId",
        "courseId", false);

    Criteria c = query.getCriteria();
    c.add(c.equal("lmsIntegrationId", integrationId));
    c.add(c.equal("isProxyIndicator", Boolean.FALSE));
    query.run();

    @SuppressWarnings("rawtypes")
    List result = query.getResults();
    // Any single matching row is enough to answer true.
    if (null != result && (0 != result.size()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * 
   * Get a Blackboard course from the course lms integration table
   * using its IMS sourcedid name and id
   * 
   * If no course is found, then null is returned
   * 
   * @param  integrationId
   * @param  imsSourcedidSource
   * @param  imsSourcedidId
   * @return Course
   * @throws PersistenceException when there was a problem accessing the persistence layer
   */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Course getCourseBySourcedid(Id integrationId, String imsSourcedidSource,
      String imsSourcedidId) throws PersistenceException
  {
    // Restricts the course columns loaded through the join to these four attributes.
    DbObjectMap map = new FilteredDbObjectMap(CourseDbMap.MAP, new String[]
    { "BatchUid", "CourseId", "ServiceLevelType", "DataSourceId" });

    SimpleJoinQuery query = new SimpleJoinQuery(CourseLmsIntegrationDbMap.MAP, "cli");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, map, "cm", "id", "courseId", true);

    Criteria c = query.getCriteria();
    c.add(c.equal("lmsIntegrationId", integrationId));
    c.add(c.equal("sourcedidId", imsSourcedidId));
    c.add(c.equal("sourcedidSource", imsSourcedidSource));
    query.run();

    List result = (List) query.getResult();
    if (null == result)
    {
      return null;
    }
    else
    {
      // Each result row is a list holding one object per joined map; index 1 is the course added
      // by the join, after the integration row at index 0.
      return (Course) result.get(1);
    }
  }

  /**
   * Runs the course conversion.
   * 
   * @param courseId
   * @param auditLog
   * @param conversionOptions
   * @throws PersistenceException
   */
  @Override
  public void convertCourse(Id courseId, Log auditLog, CourseConversionOption... conversionOptions)
  throws PersistenceException
  {
    try
    {
      // The converter comes from an overridable factory method, so subclasses can supply a
      // different converter.
      getLmsCourseConverter().execute(courseId, auditLog, conversionOptions);
    }
    catch (Exception exc)
    {
      auditLog.logFatal("Course conversion failed.", exc);
      // Every conversion failure is logged as fatal to the audit log first and then rethrown as a
      // PersistenceException; the success entry is written only when no exception occurs.
      throw new PersistenceException(exc);
    }
    auditLog.logAudit("Course conversion completed successfully. [" + courseId.toExternalString()
        + "]");
  }

  /**
   * Clones the source course to the target course.
   * 
   * @param srcCourseId
   * @param tgtCourseId
   * @param cloneConfig
   * @throws PersistenceException
   */
  @Override
  public void cloneCourse(Id srcCourseId, Id tgtCourseId, Object cloneConfig) throws PersistenceException
  {
    try
    {
      new LmsCourseCopier(srcCourseId, tgtCourseId, IntegrationUtils.getIntegrationLog(),
          cloneConfig)
      .execute();
    }
    catch (Exception exc)
    {
      // Any copier failure, checked or unchecked, reaches callers as a PersistenceException.
      throw new PersistenceException(exc);
    }
  }
  
  /**
   * @return a new course converter
   */
  protected LmsCourseConverter getLmsCourseConverter()
  {
    return new LmsCourseConverter();
  }
}
