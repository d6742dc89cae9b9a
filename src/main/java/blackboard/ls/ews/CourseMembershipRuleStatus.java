package blackboard.ls.ews;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;

import java.util.Calendar;

/**
 * Whether a student (course membership) meets an early warning rule (table ews_status), with the
 * value the rule was checked against and when the student was last notified.
 */
public class CourseMembershipRuleStatus extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(CourseMembershipRuleStatus.class);

  /**
   * Y: the rule is met (the student is warned); N: not met; -: the rule does not apply (no value).
   */
  @EnumValueMapping(values = { "Y", "N", "-" })
  public enum RuleSatisfied
  {
    YES, NO, NOT_APPLICABLE
  }

  /**
   * Not applicable (stored as "-") until a status is computed.
   */
  private RuleSatisfied _ruleSatisfied = RuleSatisfied.NOT_APPLICABLE;
  /**
   * Null until a notification date is set.
   */
  private Calendar _lastNotifiedDate;
  /**
   * Both ids stay unset until they are assigned.
   */
  private Id _courseMembershipId = Id.UNSET_ID;
  private Id _ruleId = Id.UNSET_ID;
  /**
   * The student's value the rule was checked against, kept as text.
   */
  private String _statusValue;

  public RuleSatisfied getRuleSatisfied()
  {
    return _ruleSatisfied;
  }

  public void setRuleSatisfied(RuleSatisfied ruleSatisfied)
  {
    _ruleSatisfied = ruleSatisfied;
  }

  public Calendar getLastNotifiedDate()
  {
    return _lastNotifiedDate;
  }

  public void setLastNotifiedDate(Calendar lastNotifiedDate)
  {
    _lastNotifiedDate = lastNotifiedDate;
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

  public String getStatusValue()
  {
    return _statusValue;
  }

  public void setStatusValue(String statusValue)
  {
    _statusValue = statusValue;
  }
}
