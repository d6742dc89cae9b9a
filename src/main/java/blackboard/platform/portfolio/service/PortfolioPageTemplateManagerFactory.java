package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.PortfolioPageTemplateManagerImpl;

/**
 * Factory for PortfolioPageTemplateManager instances
 */
public class PortfolioPageTemplateManagerFactory 
{
  /**
   * Creates and returns an instance of PortfolioPageTemplateManager.
   */
  public static PortfolioPageTemplateManager getInstance()
  {
    // Returns a new, unwrapped PortfolioPageTemplateManagerImpl on every call. Unlike
    // PortfolioPageManagerFactory, nothing here passes through TransactionInterfaceFactory.
    return  new PortfolioPageTemplateManagerImpl();
  }
}
