/*
 * Lazily creates a single TabGroupManager by wrapping a new TabGroupManagerImpl through
 * TransactionInterfaceFactory, then returns that same instance on every later call.
 */
package blackboard.platform.navigation.tab;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.navigation.tab.impl.TabGroupManagerImpl;

/**
 * TabGroupManager Factory
 */
public class TabGroupManagerFactory
{
  /**
   * Gets a TabGroupManager instance
   * @return a TabGroupManager interface
   */
  public synchronized static TabGroupManager getInstance()
  {
    // The method is synchronized so that two threads cannot both see null here and build separate
    // managers.
    if (_manager == null)
    {
      _manager = TransactionInterfaceFactory.getInstance(TabGroupManager.class, new TabGroupManagerImpl());
    }

    return _manager;
  }

  private static TabGroupManager _manager = null;
}
