/*
 * Names the properties of a content-area-to-portfolio-page link: the content area, the page and
 * the display order.
 */
package blackboard.platform.portfolio;

import blackboard.data.IdentifiableDef;

public interface PortfolioContentAreaDef extends IdentifiableDef
{
  static final String CONTENT_AREA_ID = "contentAreaId";
  static final String PORTFOLIO_PAGE_ID = "portfolioPageId";
  static final String DISPLAY_ORDER = "displayOrder";
}
