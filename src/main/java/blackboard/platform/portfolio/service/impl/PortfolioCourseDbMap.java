/*
 * Maps PortfolioCourse objects to the prtfl_course table, linking a portfolio to a course. Column
 * names come from the nested enum, so the loader and persister queries and these mappings share
 * one list of names.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.PortfolioCourse;

/**
 * Object mapping for PortfolioCourse
 */
public class PortfolioCourseDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioCourse.class, "prtfl_course");
  static
  {
    // The primary key is marked OUTPUT on insert and NONE on update, and only this mapping has a
    // true final flag.
    MAP.addMapping(new DbIdMapping("id", PortfolioCourse.DATA_TYPE, PortfolioCourseDbColumns.PK1.getName(),
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("portfolioId", PortfolioCourse.DATA_TYPE,
        PortfolioCourseDbColumns.PRTFL_PK1.getName(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("courseId", PortfolioCourse.DATA_TYPE, PortfolioCourseDbColumns.CRSMAIN_PK1.getName(),
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
  
  /**
   * Each constant holds a column name of prtfl_course; the mappings above read it through
   * getName().
   */
  public enum PortfolioCourseDbColumns
  {
    PK1("pk1"), 
    PRTFL_PK1("prtfl_pk1"), 
    CRSMAIN_PK1("crsmain_pk1");
    
    public final String name;
    
    private PortfolioCourseDbColumns(String iColumnName)
    {
      this.name = iColumnName;
    }
    
    public String getName()
    {
      return name;
    }
  }
}
