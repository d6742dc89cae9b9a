/*
 * Builds the map between ReportPublication beans and the report_pub_ctx table once, when the class
 * is loaded. MappingBuilder calls buildMapping on a new instance to register the columns. getMap
 * returns the shared result, which both the publication loader and the persister use.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.workctx.WorkContext;

/**
 * Mapping factory for <code>ReportPublication</code>.
 * 
 */
public class ReportPublicationMappingFactory implements MappingStrategy<DbObjectMap>
{
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportPublication.class,
      "report_pub_ctx"), new ReportPublicationMappingFactory());

  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", ReportPublication.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbIdMapping("reportId", Report.DATA_TYPE, "report_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // work_ctx_pk1 holds the workContextId that the loader joins against the WorkContextInfo id.
    map.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The created-date mapping is added without any property or column name given here.
    map.addMapping(new DateCreatedMapping());
    // The property name comes from ReportPublicationDef, so it matches the includeDescendants key
    // defined for publications.
    map.addMapping(new DbBooleanMapping(ReportPublicationDef.IS_INCLUDE_DESCENDANTS, "incl_descendant_ind", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    return map;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
