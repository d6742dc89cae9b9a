/*
 * Adds lookups to the rule loader that return display rows for one course, a set of courses or one
 * rule, each with an onlyAvailable flag and an optional connection. None of these added methods
 * declares a checked exception, unlike the inherited ones.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Loads rules for display, with their student and warned counts (view ews_rule_course_vw).
 */
public interface NotificationRuleDisplayDbLoader extends NotificationRuleDbLoader
{
  public static final String TYPE = "NotificationRuleDisplayDbLoader";

  public static final DbLoaderFactory<NotificationRuleDisplayDbLoader> Default = 
      DbLoaderFactory.newInstance(NotificationRuleDisplayDbLoader.class, TYPE);

  public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable);

  public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable, Connection con);

  /**
   * Because the ids come as a Set, a course id passed twice appears only once in the input.
   */
  public List<NotificationRuleDisplay> loadRulesByCourseIds(Set<Id> courseIds, boolean onlyAvailable);

  public List<NotificationRuleDisplay> loadRulesByCourseIds(Set<Id> inCourseIds, boolean onlyAvailable, Connection con);

  public NotificationRuleDisplay loadRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable);

  public NotificationRuleDisplay loadRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable, Connection con);
}
