package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.log.Log;

/**
 * This extends the public manager with counts, crosslist checks, conversion and cloning. Most of
 * these can raise PersistenceException.
 */
public interface CourseIntegrationManagerEx extends CourseIntegrationManager
{
  int getNumberOfIntegratedCourses(Id dataSourceId);
  int getNumberOfIntegrationSpecificCourses(Id dataSourceId);
  boolean hasAnyCrosslistedCourses(Id courseId) throws PersistenceException;
  
  /**
   * Allows a caller to query for a course using an externally known sourced id. This method
   * can only return quite small amounts of data and should be used sparingly.
   *
   * @param providerId The provider to use to make the query
   * @param courseSourcedid The sourced id we are querying for.
   * 
   * @return A course that matches the sourced id. If the <see cref="Course"/> is null,
   * then it doesn't exist within this system. If it is not, it does exist and you can tell its state by
   * querying the IntegrationObject.DataSourceBatchUid etc.
   */
  Course getCourseBySourcedid(Id providerId, String courseSourcedid, String bbuid) throws PersistenceException;
  
  /**
   * Converts a regular course not involved in an LMS integration into the requested one. 
   * @see {@link CourseConversionOption} for extra settings.
   * 
   * @param courseId The course to convert. It cannot be added to
   * crosslists at this time of conversion.
   * 
   * @param conversionOptions Any values that influence how this course is converted.
   * @param logger The log to send trace information to.
   */
  void convertCourse(Id courseId, 
                     Log logger,
                     CourseConversionOption ... conversionOptions) throws PersistenceException;

  /**
   * Clones the source course to the target course. This will create all the necessary objects required 
   * to play content in the target course.
   * 
   * @param sourceCourseId The source course to use in this copy. This course is cloned from the template copy and 
   * when it is saved the template values are automatically saved as well.
   * 
   * @param targetCourseId The target course that is being saved.
   * @param cloneOptions The clone options of the template.
   */
  void cloneCourse(Id sourceCourseId, 
                   Id targetCourseId,
                   Object cloneOptions) throws PersistenceException;
  
  /**
   * Both validation and persistence failures come back out of this method, so callers must handle
   * both.
   */
  void setLmsCourseAttributes(CourseLmsIntegration lmsCourse, String actionUid, String integrationKey) throws ValidationException, PersistenceException;
  
  /**
   * Options are given as varargs to convertCourse and combine freely. Leaving all of them out
   * means a full conversion with content.
   */
  public enum CourseConversionOption
  {
    /**
     * Migrate the eportfolio content if this course is an e-pack.
     */
    ConvertEpack,
    
    /**
     * If the course is crosslisted, make sure it is marked as converted. This does not change
     * what the migration manager does, it is provided because you are going to need to set the data
     * source key to the user provided value. If that were also this option, it would be really confusing
     * the user provided it as false and the course is a crosslisted course, would keep it's data source
     * key and also be set in the same database call.
     */
    ConvertXlist,
    
    /**
     * Don't change the data source key for this course, even if it is possible. This really
     * means to not change it to be the current local value.
     */
    KeepDataSource,
    
    /**
     * Don't do content migration at all, just mark the object as converted.
     */
    SkipContent,
    
    /**
     * If the course is already marked as converted, it is treated as if
     * skip content was part of the options to be passed in. This means that only
     * the IMS-P conversion status marker is updated.
     */
    AlreadyMarkedInConversion
  }
}
