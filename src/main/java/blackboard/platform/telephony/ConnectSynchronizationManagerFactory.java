/*
 * A single ConnectSynchronizationManagerImpl is created when the class loads and returned on every
 * call.
 */
package blackboard.platform.telephony;

import blackboard.platform.telephony.impl.ConnectSynchronizationManagerImpl;

/**
 * Hands out the user synchronization service.
 */
public class ConnectSynchronizationManagerFactory
{
  private static final ConnectSynchronizationManager _manager = new ConnectSynchronizationManagerImpl();

  public static ConnectSynchronizationManager getInstance()
  {
    return _manager;
  }
}
