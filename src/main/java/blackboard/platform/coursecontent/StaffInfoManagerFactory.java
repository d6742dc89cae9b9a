/*
 * Lazily creates one StaffInfoManager by wrapping a StaffInfoManagerImpl through
 * TransactionInterfaceFactory, and the synchronized getInstance gives every caller that same
 * instance.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.StaffInfoManagerImpl;

public class StaffInfoManagerFactory
{
  private static StaffInfoManager _manager;

  public StaffInfoManagerFactory()
  {

  }

  public static synchronized StaffInfoManager getInstance()
  {
    if (_manager == null)
      _manager = TransactionInterfaceFactory.getInstance(StaffInfoManager.class, new StaffInfoManagerImpl());
    return _manager;
  }
}
