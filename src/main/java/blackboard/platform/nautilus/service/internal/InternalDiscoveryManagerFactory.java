package blackboard.platform.nautilus.service.internal;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.DiscoveryManagerImpl;

/**
 *
 * Factory to provide access to the InternalDiscoveryManager instance
 */
public class InternalDiscoveryManagerFactory
{
  /**
   * Return an instance of InternalDiscoveryManager
   * @return an instance of InternalDiscoveryManager
   */
  public static InternalDiscoveryManager getInstance()
  {
    // A new DiscoveryManagerImpl is created and wrapped on every call, so callers get a fresh
    // transaction-aware instance rather than a shared singleton.
    return TransactionInterfaceFactory.getInstance(InternalDiscoveryManager.class,
                                                   new DiscoveryManagerImpl());
  }


}
