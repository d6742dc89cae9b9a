package blackboard.ls.ews;

import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;

import java.util.Calendar;

/**
 * Due date rule: the rule value is a number of days after the grade column's due date; the
 * threshold is that moment.
 */
public class GradebookItemDueDateRuleDef extends GradebookItemRuleDef
{
  public GradebookItemDueDateRuleDef(NotificationRule aNotificationRule)
  {
    super(aNotificationRule);
  }

  @Override
  protected Comparable<?> convertThreshold()
  {
    Calendar dueDate;
    try
    {
      // A failed load is reported under the same key as a column without a due date.
      dueDate = OutcomeDefinitionDbLoader.Default.getInstance().loadById(getRuleItemId()).getDueDate();
    }
    catch (Exception e)
    {
      throw new NotificationSystemException("error.rule.add.noduedate", e);
    }
    if (dueDate == null)
    {
      throw new NotificationSystemException("error.rule.add.noduedate");
    }
    // Cloned so that adding days leaves the loaded column's due date unchanged.
    Calendar threshold = (Calendar) dueDate.clone();
    // A due date of the 10th with a rule value of 3 gives the 13th. Negative values move the date
    // earlier, and month ends roll over.
    threshold.add(Calendar.DAY_OF_MONTH, Integer.parseInt(getNotificationRule().getRuleValue().trim()));
    return threshold;
  }
}
