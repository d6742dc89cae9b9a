package blackboard.platform.navigation.tab;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.navigation.tab.impl.TabManagerImpl;

/**
 * TabManager Factory
 */
public class TabManagerFactory
{
  /**
   * Gets a TabManager instance using the TransactionInterfaceFactory
   * @return a TabManager interface
   */
  public synchronized static TabManager getInstance()
  {
    // Lazily builds one shared instance under the class lock so concurrent callers get the same
    // wrapper.
    if (_manager == null)
    {
      // The implementation is handed to TransactionInterfaceFactory, and callers receive that
      // wrapper instead of the bare object.
      _manager = TransactionInterfaceFactory.getInstance(TabManager.class, new TabManagerImpl());
    }

    return _manager;
  }

  /**
   * Singleton holder; it stays null until the first getInstance call.
   */
  private static TabManager _manager = null;
}
