/*
 * A plain holder for one row of the rule status view. It is filled through setters and read by the
 * rule and student pages, and it does no loading or checking of its own. Ids, the student's names,
 * the status and the rule's settings sit side by side, so one object carries everything a row
 * shows.
 */
package blackboard.ls.ews;

import blackboard.persist.Id;

import java.util.Calendar;

/**
 * One row of view ews_status_course_vw: a student's status for a rule, with the student's names
 * and the rule's settings, for the rule and student pages.
 */
public class RuleStatusDisplay
{
  /**
   * These ids tie the row to its course, the student's membership, the rule and the status row
   * itself. All of them stay null until set.
   */
  private Id _courseId;
  private Id _courseMembershipId;
  private Id _ruleId;
  private Id _ruleStatusId;
  /**
   * The student's names are kept as given. No formatting or fallback is applied here.
   */
  private String _userName;
  private String _lastName;
  private String _firstName;
  private String _ruleName;
  /**
   * The status value and indicator stay as plain text. Nothing here converts them to RuleSatisfied
   * or to a number.
   */
  private String _ruleStatusValue;
  private String _ruleStatusInd;
  /**
   * May be null, because no default date is filled in.
   */
  private Calendar _lastNotifiedDate;
  /**
   * This is a primitive, so a row whose availability was never set reads as unavailable (false).
   */
  private boolean _available;
  /**
   * The rule's own settings are carried so that a row can describe the rule it reports on.
   */
  private NotificationRule.RuleType _ruleType;
  private NotificationRule.RuleComparatorType _ruleComparatorType;
  /**
   * The rule value stays as the stored text. Converting it into a threshold happens in the RuleDef
   * subclasses through convertThreshold.
   */
  private String _ruleValue;
  /**
   * Which attempt, first or last, a due-date rule compares, as GradebookItemAttemptDateRetriever
   * picks it by index.
   */
  private NotificationRule.AttemptSelection _attemptSelection;
  /**
   * Held as Integer, unlike the other ids, which are Id objects, so it is not interchangeable with
   * getRuleItemId on RuleDef.
   */
  private Integer _ruleItemId;

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public Id getCourseMembershipId()
  {
    return _courseMembershipId;
  }

  public void setCourseMembershipId(Id courseMembershipId)
  {
    _courseMembershipId = courseMembershipId;
  }

  public Id getRuleId()
  {
    return _ruleId;
  }

  public void setRuleId(Id ruleId)
  {
    _ruleId = ruleId;
  }

  public Id getRuleStatusId()
  {
    return _ruleStatusId;
  }

  public void setRuleStatusId(Id ruleStatusId)
  {
    _ruleStatusId = ruleStatusId;
  }

  public String getUserName()
  {
    return _userName;
  }

  public void setUserName(String userName)
  {
    _userName = userName;
  }

  public String getLastName()
  {
    return _lastName;
  }

  public void setLastName(String lastName)
  {
    _lastName = lastName;
  }

  public String getFirstName()
  {
    return _firstName;
  }

  public void setFirstName(String firstName)
  {
    _firstName = firstName;
  }

  public String getRuleName()
  {
    return _ruleName;
  }

  public void setRuleName(String ruleName)
  {
    _ruleName = ruleName;
  }

  public String getRuleStatusValue()
  {
    return _ruleStatusValue;
  }

  public void setRuleStatusValue(String ruleStatusValue)
  {
    _ruleStatusValue = ruleStatusValue;
  }

  public String getRuleStatusInd()
  {
    return _ruleStatusInd;
  }

  public void setRuleStatusInd(String ruleStatusInd)
  {
    _ruleStatusInd = ruleStatusInd;
  }

  public Calendar getLastNotifiedDate()
  {
    return _lastNotifiedDate;
  }

  public void setLastNotifiedDate(Calendar lastNotifiedDate)
  {
    _lastNotifiedDate = lastNotifiedDate;
  }

  public boolean getAvailable()
  {
    return _available;
  }

  public void setAvailable(boolean available)
  {
    _available = available;
  }

  public NotificationRule.RuleType getRuleType()
  {
    return _ruleType;
  }

  public void setRuleType(NotificationRule.RuleType ruleType)
  {
    _ruleType = ruleType;
  }

  public NotificationRule.RuleComparatorType getRuleComparatorType()
  {
    return _ruleComparatorType;
  }

  public void setRuleComparatorType(NotificationRule.RuleComparatorType ruleComparatorType)
  {
    _ruleComparatorType = ruleComparatorType;
  }

  public String getRuleValue()
  {
    return _ruleValue;
  }

  public void setRuleValue(String ruleValue)
  {
    _ruleValue = ruleValue;
  }

  public NotificationRule.AttemptSelection getAttemptSelection()
  {
    return _attemptSelection;
  }

  public void setAttemptSelection(NotificationRule.AttemptSelection attemptSelection)
  {
    _attemptSelection = attemptSelection;
  }

  public Integer getRuleItemId()
  {
    return _ruleItemId;
  }

  public void setRuleItemId(Integer ruleItemId)
  {
    _ruleItemId = ruleItemId;
  }
}
