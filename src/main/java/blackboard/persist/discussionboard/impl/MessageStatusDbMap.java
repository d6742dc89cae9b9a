/*
 * Builds one shared mapping that tells the persistence layer how to read query-result columns into
 * a MessageStatus object. It maps integers for the message's place in its thread and for child,
 * view and read counts, booleans for the read, important, attachment and subscribed flags, a
 * string for the topic and a float for the average rating. The map is filled once, when the class
 * is loaded, and is then only read through MAP.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.MessageStatus;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class MessageStatusDbMap
{
  /**
   * Filled by the static initializer below, so it is complete before any other code can reach it.
   */
  public static final DbObjectMap MAP;

  public MessageStatusDbMap()
  {
  }

  static {
    // Every mapping added below repeats the same name in its first two arguments and passes
    // DbMapping.Use.INPUT in both use positions.
    MAP = (DbObjectMap)new DbBbObjectMap(MessageStatus.class,"");

    MAP.addMapping((DbMapping)new DbIntegerMapping("Ancestor", "Ancestor", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping((DbMapping)new DbIntegerMapping("Ancestor_Distance", "Ancestor_Distance", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping((DbMapping)new DbIntegerMapping("Parent_Position", "Parent_Position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping((DbMapping)new DbBooleanMapping("Read_Ind", "Read_Ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping((DbMapping)new DbBooleanMapping("Important_Ind", "Important_Ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping((DbMapping)new DbBooleanMapping("Attachment_Ind", "Attachment_Ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping((DbMapping)new DbBooleanMapping("Subscribed_Ind", "Subscribed_Ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Unlike the numeric and boolean mappings, the topic string mapping takes a sixth argument,
    // passed here as true.
    MAP.addMapping((DbMapping)new DbStringMapping("topic", "topic", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    
    // Two separate child counts are mapped; which rows each one counts is decided by the query
    // that supplies the columns.
    MAP.addMapping((DbMapping)new DbIntegerMapping("number_of_children", "number_of_children", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping((DbMapping)new DbIntegerMapping("number_of_children_nodraft", "number_of_children_nodraft", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping((DbMapping)new DbIntegerMapping("Total_Views", "Total_Views", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping((DbMapping)new DbFloatMapping("Average_Rating", "Average_Rating", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // TotalCount and ReadCount are separate columns from Total_Views above and are mapped on their
    // own.
    MAP.addMapping((DbMapping)new DbIntegerMapping("TotalCount", "TotalCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping((DbMapping)new DbIntegerMapping("ReadCount", "ReadCount", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
