package blackboard.platform.nautilus.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.DiscoveryManagerImpl;

/**
 * Factory to create the discovery manager.
 */
public class DiscoveryManagerFactory
{
  /**
   * Create a new instance of the discovery manager class
   */
  public static DiscoveryManager getInstance()
  {
    // Wraps a new implementation in the transactional proxy, so interface calls run with
    // transaction handling; each call makes a new instance.
    return TransactionInterfaceFactory.getInstance(DiscoveryManager.class, new DiscoveryManagerImpl());
  }
}
