package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.CourseIntegrationManagerImpl;

/**
 * Creates a new instance of the CourseIntegrationManagerEx
 */
public class CourseIntegrationManagerExFactory
{
  /**
   * Get hold of a course integration wrapper for a course.
   * @return A new course integration wrapper.
   */
  public static CourseIntegrationManagerEx getInstance()
  {
    // The factory builds a new implementation on every call and wraps it in a transaction-aware
    // proxy. Instances are never shared between calls.
    return TransactionInterfaceFactory.getInstance(CourseIntegrationManagerEx.class,
                                                     new CourseIntegrationManagerImpl());
  }
}
