/*
 * A criterion whose rule type is preset to GRADE_RANGE.
 */
package blackboard.data.content.avlrule;

public class GradeRangeCriteria extends AvailabilityCriteria
{
  public GradeRangeCriteria()
  {
    setRuleType(RuleType.GRADE_RANGE);
  }
}
