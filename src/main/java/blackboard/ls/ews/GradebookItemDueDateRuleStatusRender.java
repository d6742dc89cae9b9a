package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;

import java.util.Calendar;

/**
 * Due date rule for one student: the date of the student's attempt against the due date plus the
 * rule's days. A student with no attempt is warned once that moment has passed (GT rules), as in
 * the set-based refresh.
 */
public class GradebookItemDueDateRuleStatusRender extends GradebookItemRuleStatusRender
{
  public GradebookItemDueDateRuleStatusRender(RuleDef aRuleDef, CourseMembership cm)
  {
    super(aRuleDef, cm);
  }

  @Override
  public CourseMembershipRuleStatus.RuleSatisfied getUserStatusType()
  {
    RuleDef ruleDef = getRuleDef();
    Comparable<?> attemptDate = NotificationRuleDataCenter
        .newGradebookItemAttemptDate(ruleDef.getRuleItemId(), getCourseMembership().getId(),
                                     ruleDef.getNotificationRule().getAttemptSelection()).getRuleData();
    // Recorded even when null, so the page shows that there is no attempt.
    setItemValue(attemptDate);
    if (attemptDate == null)
    {
      // With no attempt, only a GT rule can warn, and only once the current time is past the due
      // date plus the rule's days. Every other operator gives NO.
      boolean overdue = ruleDef.getRuleOperator() == NotificationRule.RuleComparatorType.GT
                        && Calendar.getInstance().after(ruleDef.getThreshold());
      return overdue ? CourseMembershipRuleStatus.RuleSatisfied.YES : CourseMembershipRuleStatus.RuleSatisfied.NO;
    }
    return isRuleTypeSatisfied() ? CourseMembershipRuleStatus.RuleSatisfied.YES
                                 : CourseMembershipRuleStatus.RuleSatisfied.NO;
  }

  @Override
  protected NotificationRuleType newNotificationRuleType()
  {
    return new NotificationRuleType(getRuleDef().getRuleOperator(), getRuleDef().getThreshold());
  }
}
