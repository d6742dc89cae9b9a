/*
 * Builds, once when the class is first loaded, the shared map that ties ForumStatus properties to
 * result columns. Each mapping uses the same text for property and column name, and the static
 * block adds them in order. The map holds integer counts, string-typed values and one calendar
 * value.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.ForumStatus;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ForumStatusDbMap
{
  /**
   * MAP is public and static, so every user shares this one instance, and any mapping added to it
   * later is seen by all of them.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(ForumStatus.class, "");

  static
  {
    // Each mapping here is marked INPUT in both use slots and passes false as its last argument.
    // This holds for every line except most_recent_post.
    MAP.addMapping(new DbIntegerMapping("TotalCount", "TotalCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("TotalParticipant", "TotalParticipant", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("ReadCount", "ReadCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // IsEnabled is mapped as a string, not an integer, so readers get the column's text as is.
    MAP.addMapping(new DbStringMapping("IsEnabled", "IsEnabled", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The average, minimum and maximum post-size columns and the average position column are all
    // mapped as strings, not numbers.
    MAP.addMapping(new DbStringMapping("avg_post_position", "avg_post_position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("avg_post_size", "avg_post_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("min_post_size", "min_post_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("max_post_size", "max_post_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // It is the only calendar mapping and the only one marked NONE in both use slots. This sets it
    // apart from every other entry in the map.
    MAP.addMapping(new DbCalendarMapping("most_recent_post", "most_recent_post", DbMapping.Use.NONE, DbMapping.Use.NONE, false));

    MAP.addMapping(new DbIntegerMapping("forum_count", "forum_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("msg_count", "msg_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
