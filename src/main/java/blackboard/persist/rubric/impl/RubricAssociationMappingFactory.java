/*
 * Describes how RubricAssociation properties line up with columns of rubric_association, and
 * builds that description once into a shared map returned by getMap. buildMapping adds one entry
 * per property: the id, ids pointing to a rubric, an association entity and another
 * RubricAssociation, an integer version and a boolean visibility flag.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class RubricAssociationMappingFactory implements MappingStrategy<DbObjectMap>
{
  @Override
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // Only the id entry uses OUTPUT and NONE with a trailing true; every other entry passes INPUT
    // twice and false.
    map.addMapping(new DbIdMapping("id", RubricAssociation.DATA_TYPE, "pk1",
        Use.OUTPUT, Use.NONE, true));

    map.addMapping(new DbIdMapping("rubricId", Rubric.DATA_TYPE, "rubric_pk1",
        Use.INPUT, Use.INPUT, false));

    map.addMapping(new DbIdMapping("associationEntityId",
        AssociationEntity.DATA_TYPE, "association_entity_pk1", Use.INPUT,
        Use.INPUT, false));

    map.addMapping(new DbIdMapping("subRubricAssociationId",
        RubricAssociation.DATA_TYPE, "sub_rubric_assoc_pk1", Use.INPUT,
        Use.INPUT, false));

    map.addMapping(new DbIntegerMapping("version", "version", Use.INPUT,
        Use.INPUT, false));

    map.addMapping(new DbBooleanMapping("rubricVisible", "rubric_visible_ind",
        Use.INPUT, Use.INPUT, false));

    return map;
  }

  /**
   * Built once when the class loads, by running buildMapping on a fresh reflection map, so every
   * caller of getMap shares this one instance.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
      new ReflectionObjectMap(RubricAssociation.class, "rubric_association"),
      new RubricAssociationMappingFactory());

  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
