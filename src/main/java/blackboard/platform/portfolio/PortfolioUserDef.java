/*
 * Property-name keys for PortfolioUser's portfolioId and userId, under column-style constant
 * names.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface PortfolioUserDef extends BbObjectDef {

	// PortfolioUser data field names.
	public static final String PRTFL_PK1 = "portfolioId";
    public static final String USERS_PK1 = "userId";

}
