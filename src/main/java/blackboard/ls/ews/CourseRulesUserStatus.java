/*
 * Loads one course's rules and keeps the available ones as rule definitions built for their type.
 * It then passes them to SelectedRuleUserStatus, whose result is returned as this refresh's
 * result.
 */
package blackboard.ls.ews;

import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Refreshes the available rules of one course.
 */
public class CourseRulesUserStatus extends NotificationRuleUserStatus
{
  private final Id _courseId;

  public CourseRulesUserStatus(Id aCourseId)
  {
    _courseId = aCourseId;
  }

  @Override
  public Map<String, Exception> refresh()
  {
    List<NotificationRule> rules;
    try
    {
      // A load failure is rethrown unchecked as NotificationSystemException with the same message.
      rules = NotificationRuleDbLoader.Default.getInstance().loadByCourseId(_courseId);
    }
    catch (Exception e)
    {
      throw new NotificationSystemException(e.getMessage(), e);
    }
    List<RuleDef> ruleDefs = new ArrayList<RuleDef>();
    for (NotificationRule rule : rules)
    {
      // Unavailable rules are skipped, so a course with none available passes an empty list on.
      if (rule.isAvailable())
      {
        ruleDefs.add(RuleDef.newRuleDef(rule));
      }
    }
    return new SelectedRuleUserStatus(ruleDefs).refresh();
  }
}
