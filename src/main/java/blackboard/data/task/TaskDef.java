package blackboard.data.task;

import blackboard.data.BbObjectDef;

public interface TaskDef extends BbObjectDef
{
  public static final String CREATOR_USER_ID = "CreatorUserId";

  /**
   * The stored key is "updatedUserId", not "updaterUserId", even though the accessors say Updater.
   */
  public static final String UPDATER_USER_ID = "updatedUserId";

  public static final String COURSE_ID = "CourseId";

  public static final String GROUP_ID = "groupId";

  /**
   * Values include LOW, NORMAL and HIGH.
   */
  public static final String PRIORITY = "Priority";

  /**
   * Values include NOT_STARTED, IN_PROGRESS and COMPLETED.
   */
  public static final String STATUS = "status";

  /**
   * Values include GROUP, COURSE and PERSONAL.
   */
  public static final String TYPE = "Type";

  public static final String TITLE = "Title";

  public static final String DUE_DATE = "DueDate";

  public static final String DESCRIPTION = "Description";

}
