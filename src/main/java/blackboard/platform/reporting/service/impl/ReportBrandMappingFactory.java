/*
 * Builds the shared map from ReportBrand properties to report_brand columns that
 * ReportBrandManagerImpl's select queries run against via getMap. The property names registered
 * here are the strings the manager passes to its criteria, so renaming one breaks those queries
 * without any compile error.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.workctx.WorkContext;

public class ReportBrandMappingFactory
  implements MappingStrategy<DbObjectMap>
{
  /**
   * Built once at class load, when buildMapping fills the map; getMap then returns this single
   * instance.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(ReportBrand.class, "report_brand"), new ReportBrandMappingFactory());

  /**
   * Builds a mapping for ReportBrand object instance to
   * the report_brand table.
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", ReportBrand.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // unitId may be null: a brand without a unit is global, so retrieveReportBrandsFor returns it
    // alongside the unit's own brands, while retrieveReportBrandsForSystem returns only such
    // null-unit rows.
    map.addMapping(new DbIdMapping("unitId", DataType.NULL_DATA_TYPE, "clp_operating_unit_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("workCtxId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    // The name column backs isReportBrandNameUnique, which reports a name unique only when an
    // equality query on "name" returns zero rows.
    map.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("footerAltText", "footer_alt_text", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("footerImgName", "footer_img_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbBooleanMapping("footerLocal", "footer_local_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbStringMapping("headerAltText", "header_alt_text", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("headerImgName", "header_img_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbBooleanMapping("headerLocal", "header_local_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The brand object exposes its default flag under the property name "default", stored in
    // default_ind.
    map.addMapping(new DbBooleanMapping("default", "default_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    return map;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
