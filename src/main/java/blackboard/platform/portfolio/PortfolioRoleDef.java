/*
 * Property-name keys for PortfolioRole's portfolioId and roleId, under column-style constant
 * names.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface PortfolioRoleDef extends BbObjectDef {

	// PortfolioRole data field names.
	public static final String PRTFL_PK1 = "portfolioId";
    public static final String PORTAL_ROLE_PK1 = "roleId";

}
