/*
 * Constant string keys for the properties of a notification rule as shown for a course: the rule's
 * definition fields, its availability, its last refresh time, its student and warned counts, and
 * its rule item.
 */
package blackboard.ls.ews.impl;

public interface NotificationRuleDisplayDef
{
    static final String ID = "id";
    static final String RULE_NAME = "ruleName";
    static final String RULE_TYPE = "ruleType";
    static final String RULE_CMP_TYPE = "ruleComparatorType";
    static final String RULE_VALUE = "ruleValue";
    static final String IS_AVAILABLE = "available";
    static final String COURSE_ID = "courseId";
    static final String LAST_REFRESH_DATE = "lastRefreshDate";
    static final String STUDENT_COUNT = "studentCount";
    static final String WARNED_COUNT = "warnedCount";
    static final String ATTEMPT_SELECTION = "attempSelection";
    static final String RULE_ITEM_ID = "ruleItemId";
}
