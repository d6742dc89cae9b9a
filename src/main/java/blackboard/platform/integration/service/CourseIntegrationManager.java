package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.CourseLmsIntegration;

/**
 * Provides access to course-specific parts of the integration data model.
 */
public interface CourseIntegrationManager
{
  /**
   * Returns true if the specified course is owned by the Integration framework (in other words, is housed in one of the 
   * content systems connected.)
   * @param courseId The course in question.
   * @return true if the course is assigned to a data source, false otherwise.
   */
  boolean isCourseOwnedByIntegration(Id courseId);

  /**
   * Does the specified course belong to this integration? If you pass in a <code>null</code> then a generic 
   * check will be performed (just like calling isCourseOwnedByIntegration). If courseId is owned by this integration,
   * or is not owned by any integration, then this method will return true. Unlike isCourseOwnedByIntegration, the
   * case where it is owned by a different integration will cause the return value to be false.
   * 
   * @param courseId The course in question.
   * @return true if the course can be uniquely communicated via one course in the system.
   */
  boolean isCourseIntegrated(Id courseId);

  /**
   * Returns the course integration for a course.
   * 
   * @param courseId The course id for which the needed integration should be returned.
   * @return The course integration object if it exists. Otherwise, this is null.
   */
  CourseLmsIntegration getCourseIntegration(Id courseId);

  /**
   * Returns the course integration for a integration provider and specific sourced id.
   * 
   * @param providerId The integration guiding this request. If available, the UI
   * is expected to provide this value via the user controlled properties provided
   * via the service context.
   * 
   * @param courseSourcedId The courses sourced id. This value most be unique within the domain of the provider id.
   * 
   * @return A course that matches the sourced id. If the <see cref="CourseLmsIntegration"/> is null,
   * then it doesn't exist within this system. If it is not, it does exist and you can tell its state by
   * querying the IntegrationObject.DataSourceBatchUid etc.
   */
  CourseLmsIntegration getCourseIntegrationBySourcedId(String providerId, String courseSourcedId);

  /**
   * Saves a new or updated CourseIntegration. An exception is thrown if the record is invalid.
   * @param courseIntegration The object to save.
   */
  void saveCourseIntegration(CourseLmsIntegration courseIntegration);
}
