/*
 * Maps PortfolioPageEvidenceAreaTemplateLink objects onto the prtfl_tmplt_content table in a
 * static block that runs once when the class loads. The evidence area template link loader uses
 * this mapping as its default map and as the root of its join query.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.portfolio.PortfolioPageEvidenceAreaTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;

public class PortfolioPageEvidenceAreaTemplateDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new ReflectionObjectMap(PortfolioPageEvidenceAreaTemplateLink.class, "prtfl_tmplt_content");

    // Column names are written as literals here, not through an enum as in the page map.
    MAP.addMapping(new DbIdMapping("id", PortfolioPageEvidenceAreaTemplateLink.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // loadForParentPortfoliosOnly joins on this page template id and filters on the evidence area
    // template id below.
    MAP.addMapping(new DbIdMapping("portfolioPageTemplateId", PortfolioPageTemplate.DATA_TYPE, "prtfl_page_tmplt_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("evidenceAreaTemplateId", EvidenceAreaTemplate.DATA_TYPE, "evdnc_tmplt_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("displayOrder", "display_order", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("editableInd", "editable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
