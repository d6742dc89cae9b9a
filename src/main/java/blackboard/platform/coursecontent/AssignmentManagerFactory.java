/*
 * Holds one process-wide AssignmentManager, built on first request by wrapping a new
 * AssignmentManagerImpl with TransactionInterfaceFactory.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.AssignmentManagerImpl;

public class AssignmentManagerFactory
{
  private static AssignmentManager _manager;

  public AssignmentManagerFactory()
  {

  }

  /**
   * Synchronized, so two first callers cannot each build a wrapper; later calls return the same
   * instance.
   */
  public static synchronized AssignmentManager getInstance()
  {
    if (_manager == null)
      _manager = TransactionInterfaceFactory.getInstance(AssignmentManager.class, new AssignmentManagerImpl());
    return _manager;
  }
}
