/*
 * Holds one process-wide CourseContentManager, built on first request by wrapping a new
 * CourseContentManagerImpl with TransactionInterfaceFactory.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.CourseContentManagerImpl;

public class CourseContentManagerFactory
{
  private static CourseContentManager _manager;

  public CourseContentManagerFactory()
  {

  }

  /**
   * Synchronized, so the wrapper is built once even when first callers race.
   */
  public static synchronized CourseContentManager getInstance()
  {
    if (_manager == null)
      _manager = TransactionInterfaceFactory.getInstance(CourseContentManager.class, new CourseContentManagerImpl());
    return _manager;
  }
}
