package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.EPortfolioTemplateManagerImpl;

/**
 * Factory for EPortfolioTemplateManagerEx.
 */
public class EPortfolioTemplateManagerExFactory
{

  /**
   * Get a new bean implementation.
   *
   * @return An implementation of EPortfolioTemplateManagerEx
   */
  public static EPortfolioTemplateManagerEx getInstance()
  {
    // Each call builds a new manager; no instance is shared between callers.
    return new EPortfolioTemplateManagerImpl();
  }

}
