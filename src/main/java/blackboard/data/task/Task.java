package blackboard.data.task;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;
import java.util.Comparator;

/**
 * <p>
 * Represents a task in Blackboard. Tasks have a title, description, and due date. Tasks have low,
 * normal, or high priority.
 * </p>
 */
public class Task extends BbObject
{
  /**
   * A data type for Tasks.
   */
  public static final DataType DATA_TYPE = new DataType(Task.class);

  /**
   * Task constructor.
   */
  public Task()
  {
    // Id fields start as UNSET_ID so that validate can test isSet, but updatedUserId starts null
    // and status starts null, so getStatus can return null until it is set.
    _bbAttributes.setId("CreatorUserId", Id.UNSET_ID);
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setCalendar("DueDate", null);
    // Description starts as an empty FormattedText rather than null.
    _bbAttributes.setFormattedText("Description", new FormattedText());
    _bbAttributes.setId("groupId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("Priority", Priority.DEFAULT);
    _bbAttributes.setBbEnum("status", null);
    _bbAttributes.setBbEnum("Type", Type.DEFAULT);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setId("updatedUserId", null);
  }

  /**
   * Gets the persistence ID of the user who created this task.
   *
   * @return Persistence ID of the user who created the task.
   */
  public Id getCreatorUserId()
  {
    return _bbAttributes.getSafeId("CreatorUserId");
  }

  /**
   * Sets the persistence ID of the user who created the task.
   *
   * @param iCreatorUserId Persistence ID of the user who created the task.
   */
  public void setCreatorUserId(Id iCreatorUserId)
  {
    _bbAttributes.setId("CreatorUserId", iCreatorUserId);
  }

  /**
   * Sets the ID of the user who modified this task.
   *
   * @param updaterUserId Persistence ID of the user who modified the task.
   */
  public void setUpdaterUserId(Id updaterUserId)
  {
    _bbAttributes.setId("updatedUserId", updaterUserId);
  }

  /**
   * Gets the ID of the user who modified this task.
   *
   * @return Persistence ID of the user who modified this task.
   */
  public Id getUpdaterUserId()
  {
    return _bbAttributes.getSafeId("updatedUserId");
  }

  /**
   * Gets the persistence ID of the course to which this task applies.
   *
   * @return Persistence ID of the course to which this task applied.
   */
  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  /**
   * Sets the persistence ID of the course to which this task applies.
   *
   * @param iCourseId Persistence ID of the course to which this task applies.
   */
  public void setCourseId(Id iCourseId)
  {
    _bbAttributes.setId("CourseId", iCourseId);
  }

  /**
   * Gets the persistence ID of the group to which this task applies.
   *
   * @return Persistence ID of the group to which this task applies.
   */
  public Id getGroupId()
  {
    return _bbAttributes.getSafeId("groupId");
  }

  /**
   * Sets the persistence ID of the group to which this task applies.
   *
   * @param groupId Persistence ID of the group to which this task applies.
   */
  public void setGroupId(Id groupId)
  {
    _bbAttributes.setId("groupId", groupId);
  }

  /**
   * Get task priority (low, normal, high.)
   *
   * @return Priority
   */
  public Priority getPriority()
  {
    // Plain getBbEnum rather than a safe getter, so this returns whatever was set, including null
    // if setPriority(null) was called.
    return (Priority) _bbAttributes.getBbEnum("Priority");
  }

  /**
   * Sets the status of the task.
   *
   * @param status Status
   */
  public void setStatus(TaskProgress.Status status)
  {
    _bbAttributes.setBbEnum("status", status);
  }

  /**
   * Gets the status of the task.
   *
   * @return status
   */
  public TaskProgress.Status getStatus()
  {
    // Status is null until setStatus is called, because the constructor stores null.
    return ((TaskProgress.Status) _bbAttributes.getBbEnum("status"));
  }

  /**
   * Sets task priority (low, normal, high)
   *
   * @param ePriority enumerated priority (low, normal, high)
   */
  public void setPriority(Priority ePriority)
  {
    _bbAttributes.setBbEnum("Priority", ePriority);
  }

  /**
   * Gets task type (group, course, personal.)
   *
   * @return enumerated type
   */
  public Type getType()
  {
    return (Type) _bbAttributes.getBbEnum("Type");
  }

  /**
   * Sets task type.
   *
   * @param eType enumerated type
   */
  public void setType(Type eType)
  {
    _bbAttributes.setBbEnum("Type", eType);
  }

  /**
   * Gets the title of the task.
   *
   * @return task title
   */
  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  /**
   * Sets the title of the task.
   *
   * @param strTitle task title
   */
  public void setTitle(String strTitle)
  {
    _bbAttributes.setString("Title", strTitle);
  }

  /**
   * Gets the task due date.
   *
   * @return task due date
   */
  public Calendar getDueDate()
  {
    // No safe getter is used here, so this returns null while no due date is set.
    return _bbAttributes.getCalendar("DueDate");
  }

  /**
   * Sets the task due date.
   *
   * @param cDueDate task due date
   */
  public void setDueDate(Calendar cDueDate)
  {
    _bbAttributes.setCalendar("DueDate", cDueDate);
  }

  /**
   * Gets the description of the task.
   *
   * @return task description
   */
  public FormattedText getDescription()
  {
    return _bbAttributes.getSafeFormattedText("Description");
  }

  /**
   * Sets the description of the task.
   *
   * @param desc task description
   */
  public void setDescription(FormattedText desc)
  {
    _bbAttributes.setFormattedText("Description", desc);
  }

  ////// BbObject Overrides

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * <p>
   * Task validation rules:
   * <ul>
   * <li>CreatorUserId must be set.
   * <li>CourseId must be set for course tasks and must not be set for other tasks.
   * </ul>
   */
  @Override
  public void validate() throws ValidationException
  {
    // Warnings are collected first and thrown together at the end, so the caller sees every failed
    // rule at once.
    final BundleManager bundleManager = BundleManagerFactory.getInstance();
    final BbResourceBundle resourceBundle = bundleManager.getBundle("tasks");

    final ValidationException ve = new ValidationException();

    if (!this.getCreatorUserId().isSet()) {
      ve.addWarning(new ValidationWarning(resourceBundle
          .getString("tasks.validation.warning.fieldNotSet"), resourceBundle
          .getString("tasks.validation.warning1")));
    }

    // If type is Course, check that course id is set
    if (getType() == Type.COURSE) {
      // check that the course id is set
      if (!this.getCourseId().isSet()) {
        ve.addWarning(new ValidationWarning(resourceBundle
            .getString("tasks.validation.warning.fieldNotSet"), resourceBundle
            .getString("tasks.validation.warning2")));
      }
    } else {
      // check that course id is not set
      // if it isn't a course type
      if (this.getCourseId().isSet()) {
        ve.addWarning(new ValidationWarning(resourceBundle
            .getString("tasks.validation.warning.invalidField"), resourceBundle
            .getString("tasks.validation.warning3")));
      }
    }

    // Throws only when at least one warning was added; a valid task returns normally.
    if (ve.getWarnings().size() > 0) {
      throw ve;
    }
  }

  /**
   * Create a list filter matching all Task entries owned by a particular course scope.
   *
   * @param targetCourseId - Course id which will filter task entries.
   * @return ListFilter
   */
  public final static ListFilter createCourseIdFilter(final Id targetCourseId)
  {
    // Filters by calling getCourseId reflectively, so renaming that getter breaks this filter.
    return new GenericFieldFilter("getCourseId", Task.class, targetCourseId,
        ListFilter.Comparison.EQUALS);
  }

  /**
   * The order field defines the ranking LOW(1) < NORMAL(2) < HIGH(3); it is separate from the
   * field name.
   */
  public static final class Priority extends BbEnum
  {
    public static final Priority LOW = new Priority("LOW", 1);

    public static final Priority NORMAL = new Priority("NORMAL", 2);

    public static final Priority HIGH = new Priority("HIGH", 3);

    /**
     * NORMAL is also registered as DEFAULT, and the constructors of Task and TaskProgress use it.
     */
    public static final Priority DEFAULT = (Priority) BbEnum.defineDefault(NORMAL);

    private final int order;

    private Priority(String enumFieldName, int order)
    {
      super(enumFieldName);
      this.order = order;
    }

    /**
     * @return String
     */
    public String getName()
    {
      return super.toFieldName();
    }

    /**
     * @param name
     * @return Priority
     */
    public static Priority getFromName(String name)
    {
      return (Priority) BbEnum.fromFieldName(name, Priority.class);
    }

    /**
     * @return Priority[]
     */
    public static Priority[] getValues()
    {
      return (Priority[]) BbEnum.getValues(Priority.class);
    }

    /*
     * @param externalString
     * @return Task.Priority
     */
    public static Priority fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      return (Priority) BbEnum.fromExternalString(externalString, Priority.class);
    }

    @Override
    public int compareTo(Object obj)
    {
      // Comparing with a non-Priority returns 0, meaning "equal", instead of throwing.
      if (!(obj instanceof Priority)) {
        return 0;
      }
      // Difference of orders, e.g. HIGH vs LOW gives 3 - 1 = 2, which is positive, so HIGH sorts
      // after LOW in ascending order.
      return (order - ((Priority) obj).order);
    }
  }

  /**
   * Enumerator for the types of Task (group, course, personal).
   *
   * @see Task
   */
  public static final class Type extends BbEnum
  {
    private static final long serialVersionUID = 5975867772744877806L;

    /**
     * used for tasks associated with a group
     */
    public static final Type GROUP = new Type("GROUP");

    /**
     * used for tasks associated with a course
     */
    public static final Type COURSE = new Type("COURSE");

    /**
     * used for personal tasks
     */
    public static final Type PERSONAL = new Type("PERSONAL");

    /**
     * @see Task.Type#PERSONAL
     */
    public static final Type DEFAULT = (Type) BbEnum.defineDefault(PERSONAL);

    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * @return Type[]
     */
    public static Type[] getValues()
    {
      return (Type[]) BbEnum.getValues(Type.class);
    }

    /*
     * @param externalString
     * @return Type
     */
    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type) BbEnum.fromExternalString(externalString, Type.class);
    }
  }

  /**
   * Orders tasks from highest to lowest priority.
   */
  public static class PriorityComparator implements Comparator<Task>
  {

    @Override
    public int compare(Task o1, Task o2)
    {
      // Negating reverses the ascending Priority order so HIGH comes first. Throws
      // NullPointerException if either task's priority is null.
      return - o1.getPriority().compareTo(o2.getPriority());
    }
  }
}
