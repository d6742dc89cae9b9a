/*
 * Hands out two process-wide GroupAssignmentManager instances: one wrapped by
 * TransactionInterfaceFactory and one plain GroupAssignmentManagerImpl. Each is built on its first
 * request over its own impl object.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.GroupAssignmentManagerImpl;

public class GroupAssignmentManagerFactory
{
  private static GroupAssignmentManager _manager;
  private static GroupAssignmentManager _managerNoTransaction;

  public GroupAssignmentManagerFactory()
  {

  }

  /**
   * Both getters are static synchronized and lock on the class, so neither field is built twice.
   */
  public static synchronized GroupAssignmentManager getInstance()
  {
    if (_manager == null)
      _manager = TransactionInterfaceFactory.getInstance(GroupAssignmentManager.class, new GroupAssignmentManagerImpl());
    return _manager;
  }

  /**
   * The manager without the transaction wrapper, for callers already inside a transaction.
   */
  public static synchronized GroupAssignmentManager getInstanceNoTransaction()
  {
    if (_managerNoTransaction == null)
      _managerNoTransaction = new GroupAssignmentManagerImpl();
    return _managerNoTransaction;
  }
}
