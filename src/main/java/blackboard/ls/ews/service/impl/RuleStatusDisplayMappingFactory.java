/*
 * Describes how RuleStatusDisplay objects are read from the ews_status_course_vw view. A static
 * map is built once, when the class is initialized, by giving MappingBuilder a reflection map over
 * that class and view plus this factory as the MappingStrategy. buildMapping then adds one column
 * mapping per property, and callers share the result through getMap.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.RuleStatusDisplay;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class RuleStatusDisplayMappingFactory implements MappingStrategy<DbObjectMap>
{
  /**
   * Built during static initialization, so any exception while building surfaces as a class
   * initialization error.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(
      new ReflectionObjectMap(RuleStatusDisplay.class, "ews_status_course_vw"),
      new RuleStatusDisplayMappingFactory());

  /**
   * Adds to the map it is given and returns that same map. Every mapping uses Use.INPUT in both
   * Use positions. The column name strings are the only link to the view's columns, so they must
   * match the view exactly.
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The four pk1 keys are mapped as typed Ids, each tagged with the DataType of the object it
    // points to.
    map.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "course_main_pk1", Use.INPUT, Use.INPUT, false));
    map.addMapping(new DbIdMapping("courseMembershipId", CourseMembership.DATA_TYPE, "course_users_pk1", Use.INPUT,
        Use.INPUT, false));
    map.addMapping(new DbIdMapping("ruleId", NotificationRule.DATA_TYPE, "ews_rule_pk1", Use.INPUT, Use.INPUT, false));
    map.addMapping(new DbIdMapping("ruleStatusId", CourseMembershipRuleStatus.DATA_TYPE, "ews_status_pk1", Use.INPUT,
        Use.INPUT, false));
    map.addMapping(new DbStringMapping("userName", "user_id", Use.INPUT, Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("lastName", "lastname", Use.INPUT, Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("firstName", "firstname", Use.INPUT, Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("ruleName", "rule_name", Use.INPUT, Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("ruleStatusValue", "rule_status_value", Use.INPUT, Use.INPUT, false));
    map.addMapping(new DbStringMapping("ruleStatusInd", "rule_status_ind", Use.INPUT, Use.INPUT, false));
    map.addMapping(new DbCalendarMapping("lastNotifiedDate", "last_notified_date", Use.INPUT, Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("available", "available_ind", Use.INPUT, Use.INPUT, false));

    // Each enum column gets the enum's full values() array, so constants added to these enums are
    // included without changing this code.
    map.addMapping(new DbJavaEnumMapping("ruleType", "rule_type", Use.INPUT, Use.INPUT, NotificationRule.RuleType
        .values()));
    map.addMapping(new DbJavaEnumMapping("ruleComparatorType", "rule_cmp_type", Use.INPUT, Use.INPUT,
        NotificationRule.RuleComparatorType.values()));
    map.addMapping(new DbStringMapping("ruleValue", "rule_value", Use.INPUT, Use.INPUT, false, true));
    map.addMapping(new DbJavaEnumMapping("attemptSelection", "attempt_selection", Use.INPUT, Use.INPUT,
        NotificationRule.AttemptSelection.values()));
    // Unlike the pk1 columns above, rule_item_pk1 is read as a plain integer, so ruleItemId
    // carries no DataType.
    map.addMapping(new DbIntegerMapping("ruleItemId", "rule_item_pk1", Use.INPUT, Use.INPUT, false));

    return map;
  }


  /**
   * Returns the one static map, shared by every caller.
   */
  public static final DbObjectMap getMap()
  {
    return MAP;
  }

}
