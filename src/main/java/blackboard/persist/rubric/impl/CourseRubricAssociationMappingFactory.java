/*
 * Maps CourseRubricAssociation to the gradebook_rubric table: id to pk1, rubricId to rubric_pk1
 * typed with the Rubric data type, and gradebookId to gradebook_pk1 typed with the GradebookType
 * data type. The map is built once into a static field and shared through getMap by the loader and
 * persister. Their addWhere and DeleteByIdQuery calls use these property names.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.CourseRubricAssociation;
import blackboard.data.rubric.Rubric;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.gradebook2.GradebookType;

/**
 * Mapping for CourseRubricAssociation objects.
 */
public class CourseRubricAssociationMappingFactory implements MappingStrategy<DbObjectMap>
{
  /**
   * Built once at class initialisation, with a new instance of this class as the strategy that
   * fills the map.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(
      CourseRubricAssociation.class, "gradebook_rubric"), new CourseRubricAssociationMappingFactory());

  /**
   * Default constructor.
   */
  public CourseRubricAssociationMappingFactory()
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard.persist.impl.mapping.DbObjectMap )
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The primary key is OUTPUT and NONE with the final flag true, unlike the two foreign ids,
    // which are INPUT and INPUT with false.
    map.addMapping(new DbIdMapping("id", CourseRubricAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbIdMapping("rubricId", Rubric.DATA_TYPE, "rubric_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false));
    map.addMapping(new DbIdMapping("gradebookId", GradebookType.DATA_TYPE, "gradebook_pk1", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));
    // Returns the same map instance it was given.
    return map;
  }

  /**
   * Returns the DbObjectMap for mapping CourseRubricAssociation objects to db.
   * 
   * @return The map.
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }
}
