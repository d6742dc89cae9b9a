/*
 * String keys for a warning record, added to those from IdentifiableDef: the course user, the
 * rule, the status value and the last notified date.
 */
package blackboard.ls.ews.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationWarningDef extends IdentifiableDef
{
    static final String COURSE_USERS_PK1 = "courseUsersId";
    static final String EWS_RULE_PK1 = "ewsRuleId";
    static final String RULE_STATUS_VALUE = "ruleValue";
    static final String LAST_NOTIFIED_DATE = "lastNotifiedDate";
}
