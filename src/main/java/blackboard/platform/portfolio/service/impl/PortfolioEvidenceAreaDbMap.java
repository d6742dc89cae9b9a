/*
 * Describes how PortfolioEvidenceArea objects map to rows of the prtfl_evdnc table, where each row
 * links a portfolio page to an evidence area and stores a display order and a deletable flag. The
 * static block fills the shared MAP once, when the class is first initialised, so any code that
 * reads MAP sees every column registered below.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.portfolio.PortfolioEvidenceArea;
import blackboard.platform.portfolio.PortfolioPage;

/**
 * Database mappings for the blackboard.platform.portfolio.PortfolioEvidenceArea data object.
 */
public class PortfolioEvidenceAreaDbMap
{
  /** The mapping */
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioEvidenceArea.class, "prtfl_evdnc");

  static
  {
    // Only the pk1 key passes true as the last argument and uses OUTPUT and NONE. Every other
    // column here is INPUT in both use positions.
    MAP.addMapping(new DbIdMapping("id", PortfolioEvidenceArea.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("portfolioPageId", PortfolioPage.DATA_TYPE, "prtfl_page_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("evidenceAreaId", EvidenceArea.DATA_TYPE, "evdnc_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("displayOrder", "display_order", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("deletable", "deletable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
