package blackboard.platform.course;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.impl.CourseDesignManagerImpl;

/**
 * Returns an instance of a course design manager.
 * 
 */
public class CourseDesignManagerFactory
{
  /**
   * @return an instance of a course design manager.
   */
  public static final CourseDesignManager getInstance()
  {
    // Each call wraps a new implementation instance in a transaction-aware proxy, so callers
    // should not expect shared state between calls.
    return TransactionInterfaceFactory.getInstance(CourseDesignManager.class,
        new CourseDesignManagerImpl());
  }
}
