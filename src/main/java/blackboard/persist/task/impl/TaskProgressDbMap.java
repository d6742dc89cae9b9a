/*
 * Defines the static mapping between TaskProgress objects and the tasks_users table, which
 * TaskProgressDbLoaderImpl uses for its queries and unmarshalling. The static block fills the map
 * once, when the class loads. Beyond the tasks_users columns, the map also reuses the Priority
 * mapping object from TaskDbMap.
 */
package blackboard.persist.task.impl;

import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * The DB Map that relates TaskProgress entities to the tasks_users database table.
 */
public class TaskProgressDbMap
{
  /**
   * Static reference to the mapping.
   */
  public final static DbObjectMap MAP =
      new DbBbObjectMap(TaskProgress.class, "tasks_users");

  static
  {
    MAP.addMapping(new DbIdMapping("id", TaskProgress.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
        DbMapping.Use.NONE, true));

    // The task and user ids are stored as the foreign keys tasks_pk1 and users_pk1, typed as Task
    // and User ids.
    MAP.addMapping(new DbIdMapping("TaskId", Task.DATA_TYPE, "tasks_pk1", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false));

    DbBbEnumMapping mapping = new DbBbEnumMapping("Status", "status",
       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Status is stored as one letter: 'N', 'I' or 'C'. TaskManagerImpl writes these same codes
    // from the first letter of a status name, and its course-task SQL inserts 'N' directly.
    mapping.bind(TaskProgress.Status.NOT_STARTED, "N");
    mapping.bind(TaskProgress.Status.IN_PROGRESS, "I");
    mapping.bind(TaskProgress.Status.COMPLETED, "C");
    mapping.setDefault(TaskProgress.Status.DEFAULT);
    MAP.addMapping(mapping);
    
    //map priority to TaskDbMap priority.
    MAP.addMapping(TaskDbMap.MAP.getMapping("Priority"));
  }
}
