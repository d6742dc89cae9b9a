/*
 * Builds, once when the class loads, the shared mapping between Task properties and columns of the
 * tasks table, which TaskDbLoaderImpl hands to its queries and unmarshallers. Enumerated
 * properties are stored as one-letter codes. The property names registered here are the names
 * loaders filter on, such as "id", "CourseId", "Type" and "groupId".
 */
package blackboard.persist.task.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * The database representation for Task.
 *
 */

public class TaskDbMap
{
  /**
   * the DbObjectMap for Task
   */
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(Task.class, "tasks");

    // loadById filters on the property name "id", which this mapping turns into a pk1 condition.
    MAP.addMapping(new DbIdMapping("id", Task.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbIdMapping("CreatorUserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Tasks with a null crsmain_pk1 are the ones the user queries treat as not tied to a course.
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));

    DbBbEnumMapping mapping = new DbBbEnumMapping("Type", "task_type", DbMapping.Use.INPUT, DbMapping.Use.NONE, false);
    // A loader filter on Task.Type.COURSE becomes task_type = 'C' through these bindings; ordering
    // by task_type sorts by these letters.
    mapping.bind(Task.Type.COURSE, "C");
    mapping.bind(Task.Type.PERSONAL, "P");
    mapping.bind(Task.Type.GROUP, "G");
    mapping.setDefault(Task.Type.DEFAULT);
    MAP.addMapping(mapping);

    MAP.addMapping(new DbCalendarMapping("DueDate", "duedate", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    mapping = new DbBbEnumMapping("Priority", "priority", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    mapping.bind(Task.Priority.LOW,    "L");
    mapping.bind(Task.Priority.NORMAL, "N");
    mapping.bind(Task.Priority.HIGH,   "H");
    // Unknown codes read as Task.Priority.DEFAULT.
    mapping.setDefault(Task.Priority.DEFAULT);
    MAP.addMapping(mapping);

    MAP.addMapping(new DbStringMapping("Title", "subject", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbFormattedTextClobMapping("Description", "description", "text_format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbIdMapping("updatedUserId", User.DATA_TYPE, "last_updater_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("groupId", Group.DATA_TYPE, "groups_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false));
    
    // Queries that drop completed tasks with t.status<>'C' rely on COMPLETED being bound to "C"
    // here.
    DbBbEnumMapping statusMapping = new DbBbEnumMapping("status", "status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    statusMapping.bind(TaskProgress.Status.NOT_STARTED, "N");
    statusMapping.bind(TaskProgress.Status.IN_PROGRESS, "I");
    statusMapping.bind(TaskProgress.Status.COMPLETED, "C");
    statusMapping.setDefault(TaskProgress.Status.DEFAULT);
    MAP.addMapping(statusMapping);
  }
}
