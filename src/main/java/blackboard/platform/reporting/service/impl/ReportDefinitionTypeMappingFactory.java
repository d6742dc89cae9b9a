/*
 * Builds the single database mapping that ties ReportDefinitionType fields to the report_def_type
 * table. The mapping is built once, when the class is initialised, by handing a reflection map and
 * this strategy to MappingBuilder. It is then shared through getMap by the persister and its
 * delete query.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.ReportDefinition;

/**
 * Mapping factory for ReportDefinitionType.
 */
public class ReportDefinitionTypeMappingFactory implements MappingStrategy<DbObjectMap> 
{
  /**
   * Created during class initialisation by calling buildMapping below, so every caller of getMap
   * receives this one instance.
   */
  private static DbObjectMap MAP = MappingBuilder.buildMapping(
  new ReflectionObjectMap(ReportDefinitionType.class, "report_def_type"), new ReportDefinitionTypeMappingFactory());

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard.persist.impl.mapping.DbObjectMap)
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The pk1 column is the only one not marked INPUT; the other two fields are written from the
    // object's values.
    map.addMapping(new DbIdMapping("id", ReportDefinitionType.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Uses the same property name that the persister's bulk delete filters on, and the column is
    // typed with the report definition's DataType.
    map.addMapping(new DbIdMapping(ReportDefinitionTypeDef.REPORT_DEF_ID, ReportDefinition.DATA_TYPE, "report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbStringMapping(ReportDefinitionTypeDef.NAME, "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    return map;
  }

  /**
   * Gets the report definition type mapping.
   * 
   * @return the mapping
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
