package blackboard.platform.nautilus.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.DistributionManagerImpl;

/**
 * Factory class for blackboard.platform.nautilus.service.DistributionManager implementations.
 * 
 */
public class DistributionManagerFactory
{

  /**
   * Returns an instance of blackboard.platform.nautilus.service.DistributionManager.
   * 
   * @return an instance of blackboard.platform.nautilus.service.DistributionManager
   */
  public static DistributionManager getInstance()
  {
    // Each call builds a new DistributionManagerImpl and returns it behind the transactional
    // proxy, so callers should not expect a shared instance or shared state between calls.
    return TransactionInterfaceFactory.getInstance(DistributionManager.class,
                                                   new DistributionManagerImpl());
  }

}
