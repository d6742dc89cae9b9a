/*
 * A criterion whose rule type is preset to DATE_RANGE.
 */
package blackboard.data.content.avlrule;

public class DateRangeCriteria extends AvailabilityCriteria
{
  public DateRangeCriteria()
  {
    setRuleType(RuleType.DATE_RANGE);
  }
}
