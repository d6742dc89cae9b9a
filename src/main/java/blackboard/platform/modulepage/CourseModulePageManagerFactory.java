package blackboard.platform.modulepage;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.modulepage.impl.CourseModulePageManagerImpl;

/**
 * Factory to return the singleton instance of CourseModulePageManager.
 * 
 *
 */
public class CourseModulePageManagerFactory 
{
  private static CourseModulePageManager _manager;
  
  /**
   * @return a singleton instance of CourseModulePageManager
   */
  public static synchronized CourseModulePageManager getInstance()
  {
    // Lazy creation under the synchronized method ensures only one proxy is ever built, even with
    // concurrent first calls.
    if(_manager == null)
    {
      _manager = TransactionInterfaceFactory.getInstance(CourseModulePageManager.class,
          new CourseModulePageManagerImpl());
    }
    return _manager;
  }
}
