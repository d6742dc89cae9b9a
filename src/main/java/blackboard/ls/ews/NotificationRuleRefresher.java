/*
 * Facade that runs one refresh strategy: each static factory wraps a different
 * NotificationRuleUserStatus covering one rule, a chosen list of rules, every rule of a course, or
 * all rules. Private constructors make the factories the only way to build it, and refresh hands
 * back whatever map of keys to exceptions that strategy returns.
 */
package blackboard.ls.ews;

import blackboard.persist.Id;

import java.util.List;
import java.util.Map;

public final class NotificationRuleRefresher
{
    private NotificationRuleUserStatus _ruleUserStatus;

    private NotificationRuleRefresher(){}

    private NotificationRuleRefresher(final NotificationRuleUserStatus aRuleUserStatus)
    {
        this();
        _ruleUserStatus = aRuleUserStatus;
    }

    public static NotificationRuleRefresher newSingleRuleUserStatus(final RuleDef aRuleDef)
    {
        return new NotificationRuleRefresher(new SingleRuleUserStatus(aRuleDef));
    }

    public static NotificationRuleRefresher newSelectedRuleUserStatus(final List<RuleDef> aRuleDefList)
    {
        return new NotificationRuleRefresher(new SelectedRuleUserStatus(aRuleDefList));
    }

    public static NotificationRuleRefresher newCourseRulesUserStatus(final Id aCourseId)
    {
        return new NotificationRuleRefresher(new CourseRulesUserStatus(aCourseId));
    }

    public static NotificationRuleRefresher newAllRulesUserStatus()
    {
        return new NotificationRuleRefresher(new AllRulesUserStatus());
    }

    public Map<String, Exception> refresh()
    {
        return _ruleUserStatus.refresh();
    }
}
