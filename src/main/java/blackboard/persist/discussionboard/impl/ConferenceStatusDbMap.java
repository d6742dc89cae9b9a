/*
 * Maps three integer counts on ConferenceStatus (forums, participants and messages) to result
 * columns with the same names. Each name is used both as the field name and as the column label.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.ConferenceStatus;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * Db map for ConferenceStatus
 *
 */
public class ConferenceStatusDbMap
{
  public static final DbObjectMap MAP;
  static
  {
    // The table name is an empty string, so this map supplies only column labels and no table of
    // its own.
    MAP = new DbBbObjectMap(ConferenceStatus.class, "");

    MAP.addMapping( new DbIntegerMapping("FORUM_COUNT", "FORUM_COUNT", Use.INPUT,
        Use.INPUT, false));
    
    MAP.addMapping( new DbIntegerMapping("PARTICIPANT_COUNT", "PARTICIPANT_COUNT", Use.INPUT,
        Use.INPUT, false));
    
    MAP.addMapping( new DbIntegerMapping("MSG_COUNT", "MSG_COUNT", Use.INPUT,
        Use.INPUT, false));
  }
}
