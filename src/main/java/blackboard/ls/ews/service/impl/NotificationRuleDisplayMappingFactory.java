/*
 * Builds the object map once, when the class is loaded; it links NotificationRuleDisplay
 * properties to columns of the view ews_rule_course_vw. The static MAP field hands a
 * reflection-based map and a new instance of this factory to MappingBuilder, and that instance's
 * buildMapping registers each column. getMap returns this one shared map to the display loader.
 * The map covers the rule's own fields, its course and item ids, and two count columns.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.course.Course;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class NotificationRuleDisplayMappingFactory
    implements MappingStrategy<DbObjectMap>
{

  /**
   * This runs during static initialization, so an error in buildMapping shows up the first time
   * the class is used.
   */
  private static final DbObjectMap MAP =
          MappingBuilder.buildMapping(new ReflectionObjectMap(
              NotificationRuleDisplay.class,"ews_rule_course_vw"), new NotificationRuleDisplayMappingFactory());

  public NotificationRuleDisplayMappingFactory()
  {

  }

  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", NotificationRuleDisplay.DATA_TYPE, "ews_rule_pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbStringMapping("ruleName", "rule_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Each enum column is mapped with the full values() array of its enum, so a stored value has
    // to match one of those constants.
    map.addMapping(new DbJavaEnumMapping("ruleType", "rule_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationRule.RuleType.values()));
    map.addMapping(new DbJavaEnumMapping("ruleComparatorType", "rule_cmp_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationRule.RuleComparatorType.values()));
    map.addMapping(new DbStringMapping("ruleValue", "rule_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbBooleanMapping("available", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbCalendarMapping("lastRefreshDate", "last_refresh_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // courseId uses Course.DATA_TYPE, which is what allows the loader to filter by a course Id;
    // ruleItemId, by contrast, is mapped as a plain integer.
    map.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "course_main_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbIntegerMapping("ruleItemId", "rule_item_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The two count columns are the only mappings here with Use.NONE in both positions.
    map.addMapping(new DbIntegerMapping("studentCount", "student_count", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    map.addMapping(new DbIntegerMapping("warnedCount", "warned_count", DbMapping.Use.NONE, DbMapping.Use.NONE, false));

    map.addMapping(new DbJavaEnumMapping("attemptSelection", "attempt_selection", DbMapping.Use.INPUT, DbMapping.Use.INPUT,  NotificationRule.AttemptSelection.values()));


    return map;
  }

  /**
   * Every call returns the same instance, so a mapping added to it by one caller would be seen by
   * every user of the map.
   */
  public final static DbObjectMap getMap()
  {
    return MAP;
  }




}
