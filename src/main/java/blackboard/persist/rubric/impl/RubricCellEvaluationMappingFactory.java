/*
 * Describes how RubricCellEvaluation properties line up with columns of rubric_cell_eval and
 * builds that description once into the shared map returned by getMap. Each record links one
 * rubric evaluation, one rubric row and one rubric cell, all held as ids.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class RubricCellEvaluationMappingFactory implements MappingStrategy<DbObjectMap>
{
  @Override
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The id entry alone is OUTPUT and NONE with a trailing true; the three links pass INPUT twice
    // and false.
    map.addMapping(new DbIdMapping("id",
        RubricCellEvaluation.DATA_TYPE, "pk1", 
        Use.OUTPUT, Use.NONE, true));

    map.addMapping(new DbIdMapping("rubricEvaluationId", 
        RubricEvaluation.DATA_TYPE, "rubric_eval_pk1",
        Use.INPUT, Use.INPUT, false));

    map.addMapping(new DbIdMapping("rubricRowId", 
        RubricRow.DATA_TYPE, "rubric_row_pk1",
        Use.INPUT, Use.INPUT, false));

    map.addMapping(new DbIdMapping("rubricCellId", 
        RubricCell.DATA_TYPE, "rubric_cell_pk1",
        Use.INPUT, Use.INPUT, false));

    return map;
  }

  /**
   * Created at class load from a fresh reflection map; the loader and persister both read this
   * single instance.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
      new ReflectionObjectMap(RubricCellEvaluation.class, "rubric_cell_eval"),
        new RubricCellEvaluationMappingFactory());

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
