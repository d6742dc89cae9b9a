/*
 * Defines, once at class load, how RubricEvaluation maps onto the rubric_eval table. The static
 * MAP is built by giving MappingBuilder a reflection map and an instance of this strategy, whose
 * buildMapping adds the column mappings. The loader and persister then share the result through
 * getMap.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class RubricEvaluationMappingFactory implements MappingStrategy<DbObjectMap>
{
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(RubricEvaluation.class, "rubric_eval"),
      new RubricEvaluationMappingFactory());

  @Override
  public DbObjectMap buildMapping(final DbObjectMap map)
  {
    // Each mapping's first argument is the property name that queries use, such as 'id',
    // 'reviewerUserId' or 'published' in the loader and persister. The column name comes third for
    // id mappings and second for the others. Only id and submissionDate use Use settings other
    // than INPUT, INPUT.
    map.addMapping(new DbIdMapping("id", RubricEvaluation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbIdMapping("rubricLinkId", RubricLink.DATA_TYPE, "rubric_link_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("reviewerUserId", User.DATA_TYPE, "reviewer_user_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIdMapping("respondentUserId", User.DATA_TYPE, "respondent_user_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("editable", "editable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbCalendarMapping("submissionDate", "submission_date", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    map.addMapping(new DbStringMapping("comments", "comments", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbIntegerMapping("totalValue", "total_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIntegerMapping("overrideValue", "override_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("published", "published_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbStringMapping("reviewerUserName", "reviewer_user_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("respondentUserName", "respondent_user_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbBooleanMapping("completed", "completed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    return map;
  }

  /**
   * Returns the one shared map instead of building a new one on each call.
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }

}
