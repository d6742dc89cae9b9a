/*
 * Describes how RubricColumn properties line up with columns of rubric_column and builds that
 * description once into the shared map used by the column loader and persister. A column belongs
 * to one rubric by id and carries a header string and an integer position.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricColumn;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class RubricColumnMappingFactory implements MappingStrategy<DbObjectMap>
{

  @Override
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", RubricColumn.DATA_TYPE, "pk1", 
        Use.OUTPUT, Use.NONE, true));

    map.addMapping(new DbIdMapping("rubricId", Rubric.DATA_TYPE, "rubric_pk1",
        Use.INPUT, Use.INPUT, false));

    map.addMapping(new DbStringMapping("header", "header", Use.INPUT, Use.INPUT, false, true));
    
    // position is the property the column loader sorts on, so its mapped name must match the
    // string passed to addOrderBy.
    map.addMapping(new DbIntegerMapping("position", "position", Use.INPUT, Use.INPUT, false));

    return map;
  }

  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
      new ReflectionObjectMap(RubricColumn.class, "rubric_column"),
        new RubricColumnMappingFactory());

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
