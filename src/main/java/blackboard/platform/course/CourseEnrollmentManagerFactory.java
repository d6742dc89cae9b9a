package blackboard.platform.course;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.impl.CourseEnrollmentManagerImpl;

public class CourseEnrollmentManagerFactory
{

  /**
   * Retrieves the instance of a CourseEnrollmentManager
   * 
   * @return the instance of CourseEnrollmentManager
   */
  public static CourseEnrollmentManager getInstance()
  {
    // Each call wraps a new implementation instance in a transaction-aware proxy, so callers
    // should not expect shared state between calls.
    return TransactionInterfaceFactory.getInstance(CourseEnrollmentManager.class,
        new CourseEnrollmentManagerImpl());
  }
}
