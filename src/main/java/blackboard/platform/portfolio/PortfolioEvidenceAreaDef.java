package blackboard.platform.portfolio;

import blackboard.data.IdentifiableDef;

/**
 * Definition class for linking tables from portfolio page to public.evidence
 * table
 * 
 */
public interface PortfolioEvidenceAreaDef extends IdentifiableDef {
  /**
   * Data field for the evidence id
   */
  public static final String EVIDENCE_AREA_ID = "evidenceAreaId";

  /**
   * Data field for the portfolio page id
   */
  public static final String PORTFOLIO_PAGE_ID = "portfolioPageId";

  /**
   * Data field for the display order
   */
  public static final String DISPLAY_ORDER = "displayOrder";

  /**
   * Data field for the <code>deletable</code> indicator
   */
  public static final String DELETABLE_IND = "deletable";

}
