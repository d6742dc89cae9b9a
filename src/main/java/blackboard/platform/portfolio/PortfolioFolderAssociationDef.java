package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Portfolio Folder Association Definition
 * 
 */
public interface PortfolioFolderAssociationDef extends BbObjectDef
{
  /**
   * Data field for the PortfolioId 
   */
  public static final String PORTFOLIO_ID = "portfolioId";

  /**
   * Data field for the Portfolio Folder Id
   */
  public static final String PORTFOLIO_FOLDER_ID = "portfolioFolderId";

 }
