/*
 * Builds the one column map between ReportBrandDefault objects and the report_brand_default table,
 * which the loader and persister both obtain through getMap. Each row joins a work context id to a
 * report brand id, so the loader can find the default brand for a work context.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.ReportBrandDefault;
import blackboard.platform.workctx.WorkContext;

public class ReportBrandDefaultMappingFactory
  implements MappingStrategy<DbObjectMap>
{
  /**
   * Created during static initialization, so buildMapping runs once and getMap hands every caller
   * this same map.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportBrandDefault.class, "report_brand_default"), new ReportBrandDefaultMappingFactory());

  /**
   * Builds a mapping for ReportBrandDefault object instance to
   * the report_brand_default table.
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", ReportBrandDefault.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // These property names must match the ReportBrandDefaultDef constants, because the loader
    // filters on WORK_CTX_ID by name.
    map.addMapping(new DbIdMapping("reportBrandId", ReportBrand.DATA_TYPE, "report_brand_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("workCtxId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    return map;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
