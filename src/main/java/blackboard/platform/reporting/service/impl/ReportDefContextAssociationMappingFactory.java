/*
 * Maps ReportDefContextAssociation objects onto the report_def_avail table, where each row links
 * one report definition id to one work context id. The class serves both as the mapping strategy
 * and as the holder of one shared map: the static field passes a reflection map and a new instance
 * of this class to MappingBuilder, and getMap hands out that single result.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.workctx.WorkContext;

public class ReportDefContextAssociationMappingFactory implements MappingStrategy<DbObjectMap>
{
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
      new ReflectionObjectMap(ReportDefContextAssociation.class, "report_def_avail"), new ReportDefContextAssociationMappingFactory());

  public DbObjectMap buildMapping(DbObjectMap dbObjectMap)
  {
    // The pk1 column uses OUTPUT and NONE, while the two reference columns below use INPUT in both
    // use positions.
    dbObjectMap.addMapping(new DbIdMapping("id", ReportDefContextAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
                                           DbMapping.Use.NONE, true));
    dbObjectMap.addMapping(new DbIdMapping("reportDefinitionId", ReportDefinition.DATA_TYPE,
                                           "report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    dbObjectMap.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1",
                                           DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    return dbObjectMap;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
