package blackboard.platform.group.fileexchange;

import blackboard.db.TransactionInterfaceFactory;

/**
 * The factory of GroupFileManager.
 *
 */
public final class GroupFileManagerFactory
{
  private static GroupFileManager _manager;

  private GroupFileManagerFactory()
  { }

  public static GroupFileManager getInstance()
  {
    // This lazy check is not synchronized, so concurrent first calls may each build a wrapper. Any
    // one of them is usable.
    if (_manager == null)
    {
      _manager = TransactionInterfaceFactory.getInstance(GroupFileManager.class, new GroupFileManagerImpl());
    }
    return _manager;
  }

  /**
   * Creates a new plain instance of the GroupFileManager.
   *
   * @return The instance
   */
  public static synchronized GroupFileManager getInstanceNoTransaction()
  {
    // Returns an unwrapped implementation, so @Transaction has no effect on it.
    return new GroupFileManagerImpl();
  }
}
