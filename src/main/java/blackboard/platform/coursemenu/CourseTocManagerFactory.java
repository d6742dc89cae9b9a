/*
 * Hands out one shared CourseTocManager, made on the first call under the class lock by passing
 * the CourseTocManager interface and a new CourseTocManagerImpl to TransactionInterfaceFactory;
 * callers get the object that factory returns.
 */
package blackboard.platform.coursemenu;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursemenu.impl.CourseTocManagerImpl;

public class CourseTocManagerFactory
{
  private static CourseTocManager _manager;

  public CourseTocManagerFactory()
  {

  }

  public static synchronized CourseTocManager getInstance()
  {
    if (_manager == null)
      _manager = TransactionInterfaceFactory.getInstance(CourseTocManager.class, new CourseTocManagerImpl());
    return _manager;
  }
}
