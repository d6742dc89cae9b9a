/*
 * Maps ReportParameterValue beans onto the report_param_reg table. The static MAP is built once,
 * when the class is loaded: MappingBuilder receives a ReflectionObjectMap and a new instance of
 * this class as the strategy, and it calls back into buildMapping to register the column mappings.
 * getMap then returns that one shared map to every caller.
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
import blackboard.platform.reporting.Report;

public class ReportParameterValueMappingFactory implements MappingStrategy<DbObjectMap>
{
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
      new ReflectionObjectMap(ReportParameterValue.class, "report_param_reg"),
      new ReportParameterValueMappingFactory());

  @Override
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The id is the only mapping that passes true as the last flag, and its two Use values differ
    // from those of the other three mappings.
    map.addMapping(new DbIdMapping("id", ReportParameterValue.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbIdMapping("reportId", Report.DATA_TYPE, "report_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbStringMapping("name", "param_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The parameter value is kept as a string in the clob column param_value, so a value of any
    // type must be held in its string form.
    map.addMapping(new DbClobMapping("valueAsString", "param_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    return map;
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
