/*
 * Maps CourseMembershipRuleStatus objects to rows of the ews_status table, one mapping per
 * persisted property. The static block fills the shared MAP when the class loads, so the mappings
 * are in place before any code reads MAP.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class CourseMembershipRuleStatusDbObjectMap extends ReflectionObjectMap {
    public static final DbObjectMap MAP =
    		new CourseMembershipRuleStatusDbObjectMap(CourseMembershipRuleStatus.class, "ews_status");

    static {
        // pk1 is taken as output on insert and not used on update, unlike the other columns, which
        // are input in both cases.
        MAP.addMapping(new DbIdMapping("id", CourseMembershipRuleStatus.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // The column is decoded against the full set of RuleSatisfied constants, so a stored value
        // needs a matching constant.
        MAP.addMapping(new DbJavaEnumMapping("ruleSatisfied", "rule_status_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, CourseMembershipRuleStatus.RuleSatisfied.values()));
        MAP.addMapping(new DbCalendarMapping("lastNotifiedDate", "last_notified_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("courseMembershipId", CourseMembership.DATA_TYPE, "course_users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("ruleId", NotificationRule.DATA_TYPE, "ews_rule_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("statusValue", "rule_status_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }

    public CourseMembershipRuleStatusDbObjectMap(Class<?> objectClass, String table) {
        super(objectClass, table);
    }

    public CourseMembershipRuleStatusDbObjectMap(Class<?> objectClass, String table, String alias) {
        super(objectClass, table, alias);
    }
}
