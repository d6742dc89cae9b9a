package blackboard.ls.ews;

/**
 * Grade rule: the threshold is a score of the rule's grade column.
 */
public class GradebookItemGradeRuleDef extends GradebookItemRuleDef
{
  public GradebookItemGradeRuleDef(NotificationRule aNotificationRule)
  {
    super(aNotificationRule);
  }

  @Override
  protected Comparable<?> convertThreshold()
  {
    // Trimmed and parsed as a Float, so decimal scores such as 7.5 are accepted.
    return Float.valueOf(getNotificationRule().getRuleValue().trim());
  }
}
