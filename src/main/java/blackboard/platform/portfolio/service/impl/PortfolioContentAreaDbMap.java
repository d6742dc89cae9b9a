/*
 * Maps PortfolioContentArea objects to the prtfl_cntnt table, linking a portfolio page to a
 * content area with a display order. The static block fills the shared map once when the class
 * loads.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.portfolio.PortfolioContentArea;
import blackboard.platform.portfolio.PortfolioPage;

public class PortfolioContentAreaDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioContentArea.class, "prtfl_cntnt");
  static
  {
    // The id column is marked OUTPUT on insert and NONE on update; it is the only mapping here
    // whose final flag is true.
    MAP.addMapping(new DbIdMapping("id", PortfolioContentArea.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("portfolioPageId", PortfolioPage.DATA_TYPE, "prtfl_page_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));    
    MAP.addMapping(new DbIdMapping("contentAreaId", ContentArea.DATA_TYPE, "cntnt_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Display order is written on insert and update, like both foreign keys.
    MAP.addMapping(new DbIntegerMapping("displayOrder", "display_order", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
