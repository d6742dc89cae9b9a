/*
 * Supplies PortfolioCommentManager instances; each getInstance call creates a new
 * PortfolioCommentManagerImpl.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.PortfolioCommentManagerImpl;

public class PortfolioCommentManagerFactory {
    public static PortfolioCommentManager getInstance() {
        return new PortfolioCommentManagerImpl();
    }
}
