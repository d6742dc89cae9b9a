/*
 * String keys for one row of rule-status display. Each row pairs a course member (course,
 * membership, user name and names) with a rule (id, name, availability, type, comparator, value,
 * attempt selection and item). It also carries that member's status for the rule (status id,
 * indicator, value and last notified date).
 */
package blackboard.ls.ews.impl;

public interface RuleStatusDisplayDef
{
    static final String COURSE_ID = "courseId";
    static final String COURSE_MEMBERSHIP_ID = "courseMembershipId";
    static final String USER_NAME = "userName";
    static final String LAST_NAME = "lastName";
    static final String FIRST_NAME = "firstName";
    static final String RULE_ID = "ruleId";
    static final String RULE_NAME = "ruleName";
    static final String IS_AVAILABLE = "available";
    static final String STATUS_ID = "ruleStatusId";
    static final String RULE_STATUS_IND = "ruleStatusInd";
    static final String RULE_STATUS_VALUE = "ruleStatusValue";
    static final String LAST_NOTIFIED_DATE = "lastNotifiedDate";
    static final String RULE_VALUE = "ruleValue";
    static final String RULE_TYPE = "ruleType";
    static final String RULE_CMP_TYPE = "ruleComparatorType";
    static final String ATTEMPT_SELECTION = "attemptSelection";
    static final String RULE_ITEM_ID = "ruleItemId";
}
