package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Portfolio layout definition class
 * 
 */
public interface PortfolioLayoutDef extends BbObjectDef
{
  /**
   * Data field for layout id
   */
  public static final String LAYOUT_ID = "layoutId";
  
  /**
   * Data field for title
   */
  public static final String TITLE = "title";
  
  /**
   * Data field for description
   */
  public static final String DESCRIPTION = "description";
  
  /**
   * Data field for image url
   */
  public static final String IMAGE_URL = "imageUrl";
  
  /**
   * Data field for css url
   */
  public static final String CSS_URL = "cssUrl";

}
