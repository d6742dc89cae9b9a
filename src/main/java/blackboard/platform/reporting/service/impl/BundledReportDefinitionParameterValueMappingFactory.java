/*
 * Builds the database mapping between BundledReportDefinitionParameterValue objects and the
 * report_bdl_def_param_reg table, which the DAO uses for its parameter join, deletes and inserts.
 * MAP is built once when the class loads. MappingBuilder receives a reflection-based map plus this
 * class as the strategy that fills in the columns.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.BundledReportDefinition;

public class BundledReportDefinitionParameterValueMappingFactory implements MappingStrategy<DbObjectMap>
{

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(
      BundledReportDefinitionParameterValue.class, "report_bdl_def_param_reg"), new BundledReportDefinitionParameterValueMappingFactory());

  /**
   * @see blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard.persist.impl.mapping.DbObjectMap)
   */
  public DbObjectMap buildMapping(DbObjectMap mapping)
  {
    // The key column pk1 is the only mapping whose Use pair is OUTPUT and NONE; the definition id,
    // name and CLOB value columns are INPUT and INPUT. Name and value reuse the ParameterValueDef
    // keys.
    mapping.addMapping(new DbIdMapping("id", BundledReportDefinitionParameterValue.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    mapping.addMapping(new DbIdMapping(BundledReportDefinitionParameterValueDef.BUNDLED_REPORT_DEF_ID, BundledReportDefinition.DATA_TYPE,
        "report_bdl_report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbStringMapping(ParameterValueDef.NAME, "param_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbClobMapping(ParameterValueDef.VALUE_AS_STRING, "param_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    return mapping;
  }

  /**
   * Returns the singleton mapping.
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
