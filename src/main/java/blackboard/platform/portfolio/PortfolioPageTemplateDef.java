package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * The Portfolio Page Template Definition class.
 * 
 */
public interface PortfolioPageTemplateDef extends BbObjectDef
{
  /**
   * Data field for the description
   */
  public static final String DESCRIPTION = "description";
  
  /**
   * Data field for the footer
   */
  public static final String FOOTER = "footer";
  
  /**
   * Data field for the footer indicator
   */
  public static final String FOOTER_IND = "footerInd";
  
  /**
   * Data field for the footer type
   */
  public static final String FOOTER_TYPE = "footerType";
  
  /**
   * Data field for the header
   */
  public static final String HEADER = "header";
  
  /**
   * Data field for the header indicator
   */
  public static final String HEADER_IND = "headerInd";
  
  /**
   * Data field for the header type
   */
  public static final String HEADER_TYPE = "headerType";
  
  /**
   * Data field for the instructions
   */
  public static final String INSTRUCTIONS = "instructions";
  
  /**
   * Data field for the display order
   */
  public static final String DISPLAY_ORDER = "displayOrder";
  
  /**
   * Data field for the template id
   */
  public static final String PRTFL_TMPLT_PK1 = "portfolioTemplateId";
  
  /**
   * Data field for the reflection indicator
   */
  public static final String REFLECTION_IND = "reflectionInd";

  /**
   * Data field for the title
   */
  public static final String TITLE = "title";
  
  /**
   * Data field for the removable 
   */
  public static final String REMOVABLE  = "removable";
}
