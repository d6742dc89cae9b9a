/*
 * Describes a scored attempt with a date and a status. It defines the status values as a labeled
 * enum whose display texts come from the gradebook bundle under status.* keys, with NOT_ATTEMPTED
 * as the default.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.base.BbLabeledEnum;

import java.util.Calendar;

public interface IAttempt
{

  public abstract float getScore();

  public abstract void setScore(float score);

  public abstract Calendar getAttemptedDate();

  public abstract void setAttemptedDate(Calendar calendar);

  public abstract Status getStatus();

  public abstract void setStatus(Status status);

  public static final class Status extends BbLabeledEnum
  {

    protected String getBundleName()
    {
      return "gradebook";
    }

    /**
     * Returns every Status constant that BbEnum holds for this class.
     */
    public static Status[] getValues()
    {
      return (Status[])(Status[])BbEnum.getValues(blackboard.data.gradebook.impl.IAttempt.Status.class);
    }

    /**
     * Matches the field name, the first constructor argument such as Completed, not the display
     * key; it is declared to throw IllegalArgumentException.
     */
    public static Status fromFieldName(String fieldName)
      throws IllegalArgumentException
    {
      return (Status)BbEnum.fromFieldName(fieldName, blackboard.data.gradebook.impl.IAttempt.Status.class);
    }

    /**
     * Private, so the constants below are the only instances; fieldName is the label text and
     * displayKey the bundle key.
     */
    private Status(String fieldName, String displayKey)
    {
      super(fieldName, displayKey);
      _bundleName = "gradebook";
    }

    private final String _bundleName;
    public static final Status NOT_ATTEMPTED = new Status("Not Attempted", "status.not_attempted");
    public static final Status ABANDONED = new Status("Abandoned", "status.abandoned");
    public static final Status IN_PROGRESS = new Status("In Progress", "status.in_progress");
    public static final Status SUSPENDED = new Status("Suspended", "status.suspended");
    public static final Status CANCELED = new Status("Canceled", "status.canceled");
    public static final Status NEEDS_GRADING = new Status("Needs Grading", "status.needs_grading");
    public static final Status COMPLETED = new Status("Completed", "status.completed");
    public static final Status SAVED = new Status("Saved", "status.saved");
    public static final Status DEFAULT;

    /**
     * Runs after all constants are built, so defineDefault receives an existing NOT_ATTEMPTED.
     */
    static
    {
      DEFAULT = (Status)defineDefault(NOT_ATTEMPTED);
    }
  }
}
