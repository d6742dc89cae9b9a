package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;

import java.util.List;

/**
 * An early warning rule prepared for the per-student refresh: the rule, its threshold converted
 * from the stored text to the type its values are compared in, and the course's students.
 */
public abstract class RuleDef
{
  private NotificationRule _notificationRule;
  private Comparable<?> _threshold;
  private List<CourseMembership> _courseMembershipList;

  public RuleDef()
  {
  }

  public RuleDef(NotificationRule aNotificationRule)
  {
    _notificationRule = aNotificationRule;
  }

  /**
   * The rule definition for the rule's type.
   */
  public static RuleDef newRuleDef(NotificationRule aNotificationRule)
  {
    // Any type other than the two gradebook types is treated as a last access rule.
    switch (aNotificationRule.getRuleType())
    {
      case GradebookItemGrade:
        return new GradebookItemGradeRuleDef(aNotificationRule);
      case GradebookItemDueDate:
        return new GradebookItemDueDateRuleDef(aNotificationRule);
      default:
        return new CourseLastAccessRuleDef(aNotificationRule);
    }
  }

  public NotificationRule getNotificationRule()
  {
    return _notificationRule;
  }

  public Id getRuleId()
  {
    return _notificationRule.getId();
  }

  public Id getCourseId()
  {
    return _notificationRule.getCourseId();
  }

  public NotificationRule.RuleType getRuleType()
  {
    return _notificationRule.getRuleType();
  }

  public Id getRuleItemId()
  {
    return _notificationRule.getRuleItemId();
  }

  public NotificationRule.RuleComparatorType getRuleOperator()
  {
    return _notificationRule.getRuleComparatorType();
  }

  /**
   * The rule value in the type the students' values are compared in; converted once.
   */
  public Comparable<?> getThreshold()
  {
    // Null marks "not converted", so a conversion that returns null runs again on every call, and
    // a failing conversion throws every time.
    if (_threshold == null)
    {
      _threshold = convertThreshold();
    }
    return _threshold;
  }

  /**
   * The course's students, loaded once.
   */
  public List<CourseMembership> getCourseMembershipList()
  {
    // Loaded lazily without synchronization. Callers get the cached list itself, not a copy.
    if (_courseMembershipList == null)
    {
      _courseMembershipList = NotificationHelper.getCourseMembers(getCourseId());
    }
    return _courseMembershipList;
  }

  /**
   * Converts the stored rule text to the threshold type. It may throw on unparsable text or
   * missing data.
   */
  protected abstract Comparable<?> convertThreshold();
}
