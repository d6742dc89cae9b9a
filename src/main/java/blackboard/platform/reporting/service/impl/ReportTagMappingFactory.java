/*
 * Defines how ReportTag objects map onto the report_tag table: the id maps to pk1, the report
 * reference to report_pk1 and the tag reference to tag_pk1. The map is built once when the class
 * loads and is shared through getMap.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportTag;
import blackboard.platform.tagging.Tag;

public class ReportTagMappingFactory implements MappingStrategy<DbObjectMap>
{
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The id mapping uses OUTPUT and NONE with the final flag true. The two reference columns
    // below use INPUT for both uses with the flag false.
    map.addMapping(new DbIdMapping("id", ReportTag.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbIdMapping("reportId", Report.DATA_TYPE, "report_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("tagId", Tag.DATA_TYPE, "tag_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    return map;
  }
  
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
  
  /**
   * Built by running this strategy's buildMapping against a reflection map of ReportTag bound to
   * "report_tag".
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
      new ReflectionObjectMap(ReportTag.class, "report_tag"), new ReportTagMappingFactory());
}
