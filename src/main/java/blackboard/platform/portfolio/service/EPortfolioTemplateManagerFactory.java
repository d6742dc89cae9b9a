package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.EPortfolioTemplateManagerImpl;

/**
 * Factory for EPortfolioTemplateManager.
 */
public class EPortfolioTemplateManagerFactory
{
  /**
   * Returns a new manager.
   * 
   * @return The instance value
   */
  public static EPortfolioTemplateManager getInstance()
  {
    // Returns the same implementation class as EPortfolioTemplateManagerExFactory, each call a new
    // instance.
    return new EPortfolioTemplateManagerImpl();
  }
}
