/*
 * Returns a new PortfolioManagerImpl on each getInstance call; the factory caches and shares
 * nothing.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.PortfolioManagerImpl;

public class PortfolioManagerFactory
{
    public static PortfolioManager getInstance()
    {
        return new PortfolioManagerImpl();
    }
}
