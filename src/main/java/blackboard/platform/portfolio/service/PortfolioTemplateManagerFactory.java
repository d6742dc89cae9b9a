/*
 * Returns a new PortfolioTemplateManagerImpl on each call, typed only as the base manager
 * interface.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.PortfolioTemplateManagerImpl;

public class PortfolioTemplateManagerFactory
{
  public final static PortfolioTemplateManager getInstance()
  {
    return new PortfolioTemplateManagerImpl();
  }
}
