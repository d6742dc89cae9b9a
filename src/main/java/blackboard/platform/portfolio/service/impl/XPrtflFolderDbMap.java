/*
 * Maps XPrtflFolder to the prtfl_x_folder table, where each row pairs an ancestor folder id with a
 * descendant folder id and an integer distance.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.XPrtflFolder;

/**
 * DB mapping for the XPrtflFolder.
 */
public class XPrtflFolderDbMap
{
  public static final DbBbObjectMap MAP = new DbBbObjectMap(XPrtflFolder.class, "prtfl_x_folder");

  /**
   * Runs once at class load, so MAP has all three columns before any code reads it.
   */
  static
  {
    MAP.addMapping(new DbIdMapping("ancestorId", PortfolioFolder.DATA_TYPE, "ancestor_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("descendantId", PortfolioFolder.DATA_TYPE, "descendant_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("distance", "distance", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
