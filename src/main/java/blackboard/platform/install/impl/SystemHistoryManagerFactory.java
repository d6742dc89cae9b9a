/*
 * Hands out one SystemHistoryManagerImpl built at class load, which also runs the DAO's single
 * database read.
 */
package blackboard.platform.install.impl;

import blackboard.platform.install.SystemHistoryManager;

public class SystemHistoryManagerFactory
{
  private static final SystemHistoryManager INSTANCE = new SystemHistoryManagerImpl();

  public static final SystemHistoryManager getInstance()
  {
    return INSTANCE;
  }
}
