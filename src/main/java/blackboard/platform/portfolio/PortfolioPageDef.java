package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * The Portfolio Page Definition class.
 * 
 */
public interface PortfolioPageDef extends BbObjectDef
{
  /**
   * Data field for the parent portfolio id. 
   */
  public static final String PRTFL_PK1 = "portfolioId";

  /**
   * Data field for the parent portfolio page template id.
   */
  public static final String PRTFL_PAGE_TMPLT_PK1 = "portfolioPageTemplateId";

  /**
   * Data field for the title
   */
  public static final String TITLE = "title";

  /**
   * Data field for the description
   */
  public static final String DESCRIPTION = "description";
  
  /**
   * Data field for the display order
   */
  public static final String DISPLAY_ORDER = "displayOrder";
  
  /**
   * Data field for the header indicator
   */
  public static final String HEADER_IND = "headerInd";
  
  /**
   * Data field for the header
   */
  public static final String HEADER = "header";
  
  /**
   * Data field for the header type
   */
  public static final String HEADER_TYPE = "headerType";
  
  /**
   * Data field for the footer indicator
   */
  public static final String FOOTER_IND = "footerInd";
  
  /**
   * Data field for the footer
   */
  public static final String FOOTER = "footer";
  
  /**
   * Data field for the footer type
   */
  public static final String FOOTER_TYPE = "footerType";
}
