package blackboard.platform.portfolio;

import blackboard.data.IdentifiableDef;

/**
 * Definition object for an evidence area link to a portfolio page template.
 * 
 */
public interface PortfolioPageEvidenceAreaLinkDef extends IdentifiableDef {

  /**
   * Data field for the linked evidence area template id.
   */
  public static final String EVIDENCE_AREA_TEMPLATE_ID = "evidenceAreaTemplateId";
  
  public static final String PORTFOLIO_PAGE_TEMPLATE_ID = "portfolioPageTemplateId";
  
  public static final String DISPLAY_ORDER = "displayOrder";
  
  /**
   * Holds the String editable indicator.
   */
  public static final String EDITABLE_IND = "editableInd";
}
