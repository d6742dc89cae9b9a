package blackboard.platform.portfolio.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.portfolio.service.impl.PortfolioPageManagerImpl;

/**
 * Factory for PortfolioPageManager instances
 * 
 * 
 */
public class PortfolioPageManagerFactory
{
  /**
   * Creates and returns an instance of PortfolioPageManager.
   */
  public static PortfolioPageManager getInstance()
  {
    // Each call builds a new PortfolioPageManagerImpl and wraps it with
    // TransactionInterfaceFactory. Callers only ever get the PortfolioPageManager interface, never
    // the bare impl, so calls pass through that wrapper.
    return  TransactionInterfaceFactory
        .getInstance(PortfolioPageManager.class,
            new PortfolioPageManagerImpl());
  }
}
