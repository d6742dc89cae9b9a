/*
 * Lazily builds one shared LessonPlanManager by wrapping a LessonPlanManagerImpl through
 * TransactionInterfaceFactory, then keeps returning that wrapped instance.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.LessonPlanManagerImpl;

/**
 * Get an instance of the LessonPlanManager
 *
 */
public class LessonPlanManagerFactory
{
  private static LessonPlanManager _manager;

  public LessonPlanManagerFactory()
  {

  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized LessonPlanManager getInstance()
  {
    if(_manager == null)
     _manager = TransactionInterfaceFactory.getInstance(LessonPlanManager.class, new LessonPlanManagerImpl());
    return _manager;
  }
}
