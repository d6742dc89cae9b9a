package blackboard.data.task;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * Keeps track of the status of a task belonging to a user. Tied to a user + task combo.
 *
 * @see Task
 */
public class TaskProgress extends BbObject
{
  /**
   * One record per user and task pair, holding that user's own status and priority for the task.
   */
  public static final DataType DATA_TYPE = new DataType(TaskProgress.class);

  public TaskProgress()
  {
    // Ids start UNSET so validate rejects a record until both the task and the user are set.
    _bbAttributes.setId("TaskId", Id.UNSET_ID);
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("Status", Status.DEFAULT);
    // Priority starts at NORMAL, separate from the priority stored on the Task itself.
    _bbAttributes.setBbEnum("Priority", Task.Priority.DEFAULT);
  }

  /**
   * Gets the task id
   *
   * @return persistence id
   */
  public Id getTaskId()
  {
    return _bbAttributes.getSafeId("TaskId");
  }

  /**
   * Sets the task id
   *
   * @param iTaskId persistence id of the task
   */
  public void setTaskId(Id iTaskId)
  {
    _bbAttributes.setId("TaskId", iTaskId);
  }

  /**
   * Gets the user id
   *
   * @return persistence id
   */
  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  /**
   * Sets the user id
   *
   * @param iUserId persistence id of the user
   */
  public void setUserId(Id iUserId)
  {
    _bbAttributes.setId("UserId", iUserId);
  }

  /**
   * Gets the task priority (low, normal, high) for a task that has been mapped to a user.
   *
   * @return Priority enumerated type (low, normal, high)
   */
  public Task.Priority getPriority()
  {
    // Returns the raw enum and can be null if null was set.
    return (Task.Priority) _bbAttributes.getBbEnum("Priority");
  }

  /**
   * Sets priority for task mapped to a user.
   *
   * @param ePriority Priority (low, normal, high)
   */
  public void setPriority(Task.Priority ePriority)
  {
    _bbAttributes.setBbEnum("Priority", ePriority);
  }

  /**
   * Gets the status of the task (not started, in progress, completed)
   *
   * @return enumerated type (not started, in progress, completed)
   */
  public Status getStatus()
  {
    return (Status) _bbAttributes.getBbEnum("Status");
  }

  /**
   * Sets the status of the task
   *
   * @param eStatus enumerated type (not started, in progress, completed)
   */
  public void setStatus(Status eStatus)
  {
    _bbAttributes.setBbEnum("Status", eStatus);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * <p>
   * Task progress validation rules:
   * <ul>
   * <li>TaskId must not be UNSET.
   * <li>UserId must not be UNSET.
   * </ul>
   */
  @Override
  public void validate() throws ValidationException
  {
    // Both missing ids are reported in the same exception instead of failing on the first one.
    final BundleManager bundleManager = BundleManagerFactory.getInstance();
    final BbResourceBundle resourceBundle = bundleManager.getBundle("tasks");

    final ValidationException ve = new ValidationException();

    // Task Id is required
    if (!this.getTaskId().isSet()) {
      ve.addWarning(new ValidationWarning(resourceBundle
          .getString("tasks.validation.warning.fieldNotSet"), resourceBundle
          .getString("tasks.validation.warning4")));
    }

    // User Id is required
    if (!this.getUserId().isSet()) {
      ve.addWarning(new ValidationWarning(resourceBundle
          .getString("tasks.validation.warning.fieldNotSet"), resourceBundle
          .getString("tasks.validation.warning5")));
    }

    // Throws only when at least one id is unset.
    if (ve.getWarnings().size() > 0) {
      throw ve;
    }
  }

  /**
   * Status of a task for a user (not started, in progress, completed)
   *
   * @see TaskProgress#getStatus TaskProgress.getStatus()
   */
  public final static class Status extends BbEnum
  {
    /**
     * The order values rank NOT_STARTED(1) < IN_PROGRESS(2) < COMPLETED(3).
     */
    public static final Status NOT_STARTED = new Status("NOT_STARTED", 1);

    public static final Status IN_PROGRESS = new Status("IN_PROGRESS", 2);

    public static final Status COMPLETED = new Status("COMPLETED", 3);

    public static final Status DEFAULT = (Status) BbEnum.defineDefault(NOT_STARTED);

    private final int order;

    private Status(String enumFieldName, int order)
    {
      super(enumFieldName);
      this.order = order;
    }

    /**
     * @return Status[]
     */
    public static Status[] getValues()
    {
      return (Status[]) BbEnum.getValues(Status.class);
    }

    /**
     * @return String
     */
    public String getName()
    {
      return super.toFieldName();
    }

    /**
     * @return Status
     */
    public static Status fromName(String name)
    {
      return (Status) BbEnum.fromFieldName(name, Status.class);
    }

    @Override
    public int compareTo(Object o2)
    {
      // As Priority, this one's order minus the other's: COMPLETED vs NOT_STARTED gives
      // 3 - 1 = 2, so later states sort last. A non-Status argument throws ClassCastException.
      return order - ((Status) o2).order;
    }

    public static Status fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      return (Status) BbEnum.fromExternalString(externalString, Status.class);
    }

  }

}
