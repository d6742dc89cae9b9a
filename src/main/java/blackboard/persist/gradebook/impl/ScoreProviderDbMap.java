/*
 * Declares two column maps: MAP for the score_provider table and ACTION_MAP for the
 * score_provider_action table. Each action row points back to its provider through
 * score_provider_pk1. Both maps are filled once, in the static block, when the class loads.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.ScoreProvider;
import blackboard.data.gradebook.impl.ScoreProviderAction;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ScoreProviderDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(ScoreProvider.class, "score_provider");
  /**
   * A blank final, so it must be assigned exactly once. The static block creates it before adding
   * its mappings.
   */
  public static final DbObjectMap ACTION_MAP;

  static
  {
    MAP.addMapping(new DbIdMapping("id", ScoreProvider.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));

    MAP.addMapping(new DbStringMapping("name", "name", Use.INPUT, Use.INPUT, false, true));

    // handle is the column ScoreProviderDbLoaderImpl.loadByHandle filters on.
    MAP.addMapping(new DbStringMapping("handle", "handle", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("gradeAction", "grade_action", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("reviewAction", "review_action", Use.INPUT, Use.INPUT, false));

    // A boolean column, allow_multiple, stored through DbBooleanMapping, unlike the string columns
    // above it.
    MAP.addMapping(new DbBooleanMapping("allowMultiple", "allow_multiple", Use.INPUT, Use.INPUT, false));

    ACTION_MAP = new DbBbObjectMap(ScoreProviderAction.class, "score_provider_action");

    ACTION_MAP.addMapping(new DbIdMapping("id", ScoreProviderAction.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));

    ACTION_MAP.addMapping(new DbStringMapping("name", "name", Use.INPUT, Use.INPUT, false, true));

    ACTION_MAP.addMapping(new DbStringMapping("description", "description", Use.INPUT, Use.INPUT, false, true));

    ACTION_MAP.addMapping(new DbStringMapping("actionUrl", "action_url", Use.INPUT, Use.INPUT, false));

    // The loader's action query filters on this mapping by the name "scoreProviderId".
    ACTION_MAP.addMapping(new DbIdMapping("scoreProviderId", ScoreProvider.DATA_TYPE, "score_provider_pk1", Use.INPUT, Use.INPUT, false));
  }
}
