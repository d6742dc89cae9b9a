package blackboard.platform.portfolio.service;

import blackboard.persist.PersistenceException;

/**
 * PortfolioHasProxiesException is thrown if a user tries to delete a portfolio that is the source of one or more proxies
 */
public class PortfolioHasProxiesException
    extends PersistenceException
{
    /**
     * Extends PersistenceException, so callers that already catch that exception also catch this
     * one unless they check for it first.
     */
    public PortfolioHasProxiesException(final String message)
    {
        super(message);
    }
}
