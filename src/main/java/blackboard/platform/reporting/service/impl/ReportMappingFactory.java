/*
 * Describes how a stored Report maps to the report table, column by column. The map is built once
 * during class initialisation and then shared through getMap. Property names are resolved by
 * reflection against the Report class, and each column is given its Java type (id, string,
 * calendar, long, boolean or enum).
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.workctx.WorkContext;

/**
 * Mapping factory for Report.
 */
public class ReportMappingFactory implements MappingStrategy<DbObjectMap>
{
  /**
   * MappingBuilder calls back into buildMapping on a new instance of this class to fill the
   * reflection map for the report table.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(Report.class, "report"), new ReportMappingFactory());

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard.persist.impl.mapping.DbObjectMap)
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // pk1 is the only column not marked INPUT; every other property below is written from the
    // Report object.
    map.addMapping(new DbIdMapping("id", Report.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE, "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("reportDefinitionId", ReportDefinition.DATA_TYPE, "report_def_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("reportBrandId", ReportBrand.DATA_TYPE, "report_brand_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Holds the scheduled time, which is separate from date_executed, set after a run.
    map.addMapping(new DbCalendarMapping("dateScheduled", "date_scheduled", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Stores the run time in milliseconds, computed by ReportExecutorImpl as the end time minus
    // the start time.
    map.addMapping(new DbLongMapping("executionDuration", "execution_duration", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // ReportFileFactory builds the stored file's year/month/day/reportId directory from this
    // value, and it returns no file when the value is null.
    map.addMapping(new DbCalendarMapping("dateExecuted", "date_executed", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Stores whatever the Report holds as its file name; ReportExecutorImpl sets it to the
    // absolute path of the first output file.
    map.addMapping(new DbStringMapping("reportFileName", "report_file_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("reportOwner", "report_owner", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // These three flags are the ones ReportManagerImpl's visibility filters work with, for secure,
    // public and queued reports.
    map.addMapping(new DbBooleanMapping("isSecure", "secure_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("isPublic", "public_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("isInQueue", "in_queue_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The stored value must be one of the constants returned by Report.Format.values().
    map.addMapping(new DbJavaEnumMapping("format", "format", DbMapping.Use.INPUT, DbMapping.Use.INPUT, Report.Format.values()));
    return map;
  }

  /**
   * Gets the Report mapping.
   * 
   * @return the mapping
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
