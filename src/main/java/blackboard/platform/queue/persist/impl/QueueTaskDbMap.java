/*
 * Describes how a QueueTask maps to the queued_tasks table: one mapping per property, each naming
 * its column, its value kind (id, calendar, string, enum or CLOB) and its Use settings. The static
 * block fills MAP once, when the class loads. The loader and persister both use MAP, and they
 * refer to properties by the names given here, such as "id", "createdDate", "EntryNode", "Status",
 * "Arguments" and "Results". Renaming a mapping therefore breaks their queries.
 */
package blackboard.platform.queue.persist.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.queue.data.QueueTask;

/**
 * The database object map for a QueueTask.
 * 
 */
public class QueueTaskDbMap
{
  public static final DbObjectMap MAP = 
    new DbBbObjectMap(QueueTask.class, "queued_tasks");

  static
  {
    // The primary key pk1 is the only mapping given Use.OUTPUT, and it is the only one with a true
    // final flag.
    MAP.addMapping(new DbIdMapping("id", QueueTask.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Both timestamps use Use.NONE in both slots, unlike the task's data fields, which use INPUT.
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // values() is evaluated when the class loads, so constants added to QueueTask.Type later are
    // covered without changing this line; the Status mapping works the same way.
    MAP.addMapping(new DbJavaEnumMapping("Type", "task_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, QueueTask.Type.values()));
    MAP.addMapping(new DbJavaEnumMapping("Status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, QueueTask.Status.values()));
    // The initiator is stored as a user key in users_pk1, typed with User.DATA_TYPE rather than
    // the task's own type.
    MAP.addMapping(new DbIdMapping("InitiatorUserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("EntryNode", "entry_node", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("ProcessNode", "process_node", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("StartDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EndDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // These two CLOB mappings are the ones loadAllLight removes by name, so their property names
    // must stay in step with that method.
    MAP.addMapping(new DbClobMapping("Arguments", "arguments", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbClobMapping("Results", "results", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
