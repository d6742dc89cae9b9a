package blackboard.platform.course;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.impl.CourseGroupManagerImpl;

/**
 * Handles the creation of Group Managers and Managers that implement Group Manager functionality
 *
 *
 */
public final class CourseGroupManagerFactory
{
  private CourseGroupManagerFactory()
  {
  }
  
  /**
   * Return an instance of the manager
   */
  public static CourseGroupManager getInstance()
  {
    // Each call wraps a new implementation instance in a transaction proxy, while the method below
    // returns an unwrapped instance.
    return TransactionInterfaceFactory.getInstance(CourseGroupManager.class, 
        new CourseGroupManagerImpl());    
  }
  
  /**
   * @return an instance of course group manager that is not transaction aware (manage your own
   *         persist).
   */
  public static CourseGroupManager getInstanceNoTransaction()
  {
    // Calls on this instance run without the proxy, so the caller has to provide any transaction
    // boundaries.
    return new CourseGroupManagerImpl();
  }
  
  
  
}
