package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.CourseIntegrationManagerImpl;

/**
 * Gets an instance of the CourseIntegrationManager.
 */
public class CourseIntegrationManagerFactory
{
  /**
   * Get hold of a course integration wrapper for a course.
   * @return A new course integration wrapper.
   */
  public static CourseIntegrationManager getInstance()
  {
    // This is the same implementation class as the Ex factory, but the proxy exposes only the
    // narrower CourseIntegrationManager interface.
    return TransactionInterfaceFactory.getInstance(CourseIntegrationManager.class,
        new CourseIntegrationManagerImpl());
  }
}
