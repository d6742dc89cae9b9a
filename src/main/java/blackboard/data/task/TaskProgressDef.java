/*
 * Attribute keys that TaskProgress reads and writes; they must match its literal keys exactly,
 * including case.
 */
package blackboard.data.task;

import blackboard.data.BbObjectDef;

/**
 * Attribute names for TaskProgress.
 **/
public interface TaskProgressDef extends BbObjectDef
{
  public static final String STATUS = "Status";

  public static final String USER_ID = "UserId";

  public static final String PRIORITY = "Priority";

  public static final String TASK_ID = "TaskId";

}
