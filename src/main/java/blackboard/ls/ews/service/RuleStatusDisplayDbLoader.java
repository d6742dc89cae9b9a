/*
 * Declares loading of rule status display rows, either for one rule across its students or for one
 * course membership across its rules, each with an optional connection. No method here declares a
 * checked exception.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.RuleStatusDisplay;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.Loader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads students' rule statuses for display (view ews_status_course_vw).
 */
public interface RuleStatusDisplayDbLoader extends Loader
{
  public static final String TYPE = "RuleStatusDisplayDbLoader";

  public static final DbLoaderFactory<RuleStatusDisplayDbLoader> Default = 
      DbLoaderFactory.newInstance(RuleStatusDisplayDbLoader.class, TYPE);

  public List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId);

  public List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId, Connection con);

  public List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id courseMembershipId);

  public List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id courseMembershipId, Connection con);
}
