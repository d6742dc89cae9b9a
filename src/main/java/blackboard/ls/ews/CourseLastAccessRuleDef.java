package blackboard.ls.ews;

/**
 * Last course access rule: the threshold is a number of days.
 */
public class CourseLastAccessRuleDef extends RuleDef
{
  public CourseLastAccessRuleDef(NotificationRule aNotificationRule)
  {
    super(aNotificationRule);
  }

  @Override
  protected Comparable<?> convertThreshold()
  {
    // The text is trimmed before parsing. Non-numeric text throws NumberFormatException.
    return Integer.valueOf(getNotificationRule().getRuleValue().trim());
  }
}
