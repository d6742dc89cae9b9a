package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;

/**
 * Last course access rule for one student: the days since the student last entered the course
 * against the rule's number of days. A student who never entered it is warned, as in the set-based
 * refresh.
 */
public class CourseLastAccessRuleStatusRender extends NotificationRuleStatusRender
{
  public CourseLastAccessRuleStatusRender(RuleDef aRuleDef, CourseMembership cm)
  {
    super(aRuleDef, cm);
  }

  @Override
  public CourseMembershipRuleStatus.RuleSatisfied getUserStatusType()
  {
    Comparable<?> days = NotificationRuleDataCenter.newCourseLastAccess(getCourseMembership()).getRuleData();
    // The value is recorded before the decision, even when it is null.
    setItemValue(days);
    // No access data means the student never entered the course, which always warns, whatever the
    // operator.
    if (days == null)
    {
      return CourseMembershipRuleStatus.RuleSatisfied.YES;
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
