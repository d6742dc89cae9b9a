/*
 * Property-name constants for PortfolioPass; each value is the bean property name, and PRTFL_PK1,
 * for example, resolves to portfolioId.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface PortfolioPassDef extends BbObjectDef {

	// PortfolioPass data field names.
    public static final String EMAIL_ADDRESSES = "emailAddresses";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_IND = "passwordInd";
    public static final String PRTFL_PK1 = "portfolioId";
    public static final String SENT_DATE = "sentDate";
    public static final String TITLE = "title";
    public static final String EXPIRE_DATE = "expireDate";
}
