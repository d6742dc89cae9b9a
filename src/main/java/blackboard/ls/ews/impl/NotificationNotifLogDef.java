/*
 * Names the properties tying a course membership and a rule to their last notification date.
 */
package blackboard.ls.ews.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationNotifLogDef extends IdentifiableDef {
	
	public static final String COURSE_USERS_PK1 = "courseUsersId";
    public static final String EWS_RULE_PK1 = "ewsRuleId";
    public static final String LAST_NOTIFIED_DATE = "lastNotifiedDate";

}
