package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Portfolio Folder Definition
 * 
 */
public interface PortfolioFolderDef extends BbObjectDef
{
   /**
   * Data field for the Parent Folder Id
   */
  public static final String PARENT_ID = "parentId";
    
  /**
   * Data field for the user Id
   */
  public static final String USER_ID = "userId";

  /**
   * Data field for the title
   */
  public static final String TITLE = "title";
}
