/*
 * Describes how RubricCell properties line up with columns of rubric_cell and builds that
 * description once into the shared map that the cell loader and persister use. A cell points to
 * one row and one column by id, and carries a description plus three integer values: numeric
 * points and the start and end of a point range.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class RubricCellMappingFactory implements MappingStrategy<DbObjectMap>
{

  @Override
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", 
        RubricCell.DATA_TYPE, "pk1", 
          Use.OUTPUT, Use.NONE, true));

    // The names rubricRowId and rubricColumnId are the strings the cell loader and persister
    // filter on, so renaming either here means changing them there too.
    map.addMapping(new DbIdMapping("rubricRowId", 
        RubricRow.DATA_TYPE, "rubric_row_pk1",
          Use.INPUT, Use.INPUT, false));

    map.addMapping(new DbIdMapping("rubricColumnId", 
        RubricColumn.DATA_TYPE, "rubric_column_pk1",
          Use.INPUT, Use.INPUT, false));

    map.addMapping(new DbStringMapping("description", "description", 
        Use.INPUT, Use.INPUT, false, true));
    
    map.addMapping(new DbIntegerMapping("numericPoints", "numeric_points", 
        Use.INPUT, Use.INPUT, false));

    map.addMapping(new DbIntegerMapping("startPointRange", "start_point_range", 
        Use.INPUT, Use.INPUT, false));
    
    map.addMapping(new DbIntegerMapping("endPointRange", "end_point_range", 
        Use.INPUT, Use.INPUT, false));

    return map;
  }

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
      new ReflectionObjectMap(RubricCell.class, "rubric_cell"),
        new RubricCellMappingFactory());

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
